/*
 * Holds one download's URL, file name, file path, total size and progress as an immutable value
 * with field-wise equality. A new state is made through copy, or through copyWithDefaults, whose
 * bit mask picks which arguments are taken from an existing instance. The five-argument
 * constructor and copy reject null strings up front, so equals, hashCode and toString can rely on
 * all three being set.
 */
package app.download;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DownloadInfo {
    /**
     * Every field is final, so a changed download state always needs a new instance.
     */
    public final String url;
    public final String fileName;
    public final String filePath;
    public final long total;
    public final long progress;

    public DownloadInfo(String url, String fileName, String filePath, long total, long progress) {
        // Each string is checked before any field is assigned, so a null argument throws
        // NullPointerException and no partly filled object is created.
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        Intrinsics.checkNotNullParameter(filePath, "filePath");
        this.url = url;
        this.fileName = fileName;
        this.filePath = filePath;
        this.total = total;
        this.progress = progress;
    }

    public final String getFileName() {
        return this.fileName;
    }

    public final String getFilePath() {
        return this.filePath;
    }

    public final long getProgress() {
        return this.progress;
    }

    public final long getTotal() {
        return this.total;
    }

    // Default-argument constructor: total and progress fall back to 0 when their mask bits are set
    public DownloadInfo(String url, String fileName, String filePath, long total, long progress, int mask, DefaultConstructorMarker marker) {
        // Only bit 8 (total) and bit 16 (progress) are read here, so the three strings must still
        // be real values. Example: mask 24 with total 500 and progress 20 builds an instance where
        // both are 0.
        this(url, fileName, filePath, (mask & 8) != 0 ? 0L : total, (mask & 16) != 0 ? 0L : progress);
    }

    // Copy with defaults: every argument whose mask bit is set is taken from the given instance
    public static DownloadInfo copyWithDefaults(DownloadInfo info, String url, String fileName, String filePath, long total, long progress, int mask, Object obj) {
        // Mask bits map to positions: 1 url, 2 fileName, 4 filePath, 8 total, 16 progress.
        // Example: mask 30 takes everything but url from info, so only the new url is applied.
        if ((mask & 1) != 0) {
            url = info.url;
        }

        if ((mask & 2) != 0) {
            fileName = info.fileName;
        }

        if ((mask & 4) != 0) {
            filePath = info.filePath;
        }

        if ((mask & 8) != 0) {
            total = info.total;
        }

        if ((mask & 16) != 0) {
            progress = info.progress;
        }

        // Goes through copy, so a string that is still null after the mask step is rejected there.
        return info.copy(url, fileName, filePath, total, progress);
    }

    public final DownloadInfo copy(String url, String fileName, String filePath, long total, long progress) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        Intrinsics.checkNotNullParameter(filePath, "filePath");
        return new DownloadInfo(url, fileName, filePath, total, progress);
    }

    @Override
    public boolean equals(Object other) {
        // The same instance returns true at once. Otherwise every field must match: strings by
        // null-safe value equality and longs by ==.
        if (this != other) {
            if (other instanceof DownloadInfo) {
                DownloadInfo info = (DownloadInfo)other;
                if (Intrinsics.areEqual(this.url, info.url) && Intrinsics.areEqual(this.fileName, info.fileName) && Intrinsics.areEqual(this.filePath, info.filePath) && this.total == info.total && this.progress == info.progress) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        String value = this.url;
        int filePathHash = 0;
        int urlHash;
        if (value != null) {
            urlHash = value.hashCode();
        } else {
            urlHash = 0;
        }

        // Combines the field hashes as (((url*31 + fileName)*31 + filePath)*31 + total)*31 +
        // progress in int arithmetic, which wraps on overflow. Long.hashCode XORs each long's high
        // and low 32 bits, so a total of 5 adds 5. Instances that are equal therefore give equal
        // hashes.
        int result = urlHash * 31;
        value = this.fileName;
        int fileNameHash;
        if (value != null) {
            fileNameHash = value.hashCode();
        } else {
            fileNameHash = 0;
        }

        result = (result + fileNameHash) * 31;
        value = this.filePath;
        if (value != null) {
            filePathHash = value.hashCode();
        }

        return ((result + filePathHash) * 31 + Long.hashCode(this.total)) * 31 + Long.hashCode(this.progress);
    }

    @Override
    public String toString() {
        return "DownloadInfo(url=" + this.url + ", fileName=" + this.fileName + ", filePath=" + this.filePath + ", total=" + this.total + ", progress=" + this.progress + ")";
    }
}
