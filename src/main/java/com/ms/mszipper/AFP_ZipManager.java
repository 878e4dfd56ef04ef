package com.ms.mszipper;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Writes and extracts zip archives for the adapters' background tasks. Failures are logged, not
 * thrown, since the tasks catch nothing.
 */
public class AFP_ZipManager {

	private static final String TAG = "AFP_ZipManager";

	/**
	 * Writes one archive at {@code p_zipFile} with each path stored under its last segment; a
	 * folder goes in with everything under it. A null list gives an archive with no entries.
	 */
	public void zip(String[] p_files, String p_zipFile) {
		try (ZipOutputStream m_out = new ZipOutputStream(new FileOutputStream(p_zipFile))) {
			if (p_files != null) {
				for (String m_path : p_files) {
					File m_file = new File(m_path);
					addEntry(m_out, m_file, m_file.getName());
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "zip failed: " + p_zipFile, e);
		}
	}

	private void addEntry(ZipOutputStream p_out, File p_file, String p_name) throws IOException {
		if (p_file.isDirectory()) {
			p_out.putNextEntry(new ZipEntry(p_name + "/"));
			p_out.closeEntry();
			for (File m_child : p_file.listFiles()) {
				addEntry(p_out, m_child, p_name + "/" + m_child.getName());
			}
		} else {
			p_out.putNextEntry(new ZipEntry(p_name));
			try (InputStream m_in = new FileInputStream(p_file)) {
				IOUtils.copy(m_in, p_out);
			}
			p_out.closeEntry();
		}
	}

	/**
	 * Writes every entry of the archive {@code p_zipFile} under {@code p_targetDir}, making
	 * folders as needed.
	 */
	public void unzip(String p_zipFile, String p_targetDir) {
		try (ZipInputStream m_in = new ZipInputStream(new FileInputStream(p_zipFile))) {
			ZipEntry m_entry;
			while ((m_entry = m_in.getNextEntry()) != null) {
				File m_file = new File(p_targetDir, m_entry.getName());
				if (m_entry.isDirectory()) {
					m_file.mkdirs();
				} else {
					m_file.getParentFile().mkdirs();
					try (OutputStream m_out = new FileOutputStream(m_file)) {
						IOUtils.copy(m_in, m_out);
					}
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "unzip failed: " + p_zipFile, e);
		}
	}
}
