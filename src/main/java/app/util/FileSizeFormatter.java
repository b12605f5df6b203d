package app.util;

import java.text.DecimalFormat;

/**
 * Utility for formatting byte sizes into human-readable strings.
 */
public class FileSizeFormatter {

	/**
	 * Formats a byte count into a human-readable string (B, KB, MB, GB, TB, PB, EB).
	 */
	public static String formatBytes(long size) {
		// Return a string for the file size
		double fileSize = size;
		String units[] = {"B", "KB", "MB", "GB", "TB", "PB", "EB"};
		int i = 0;

		// Divides until the value is below 1024. For example, 1536 becomes 1.5 "KB".
		// Long.MAX_VALUE stops at index 6 ("EB"), so units is never overrun. Negative sizes stay
		// in "B".
		while (fileSize >= 1024d) {
			fileSize /= 1024d;
			i++;
		}

		// Convert to localized string
		DecimalFormat formatter = new DecimalFormat("#.##");
		return formatter.format(fileSize) + " " + units[i];
	}
}
