/*
 * Filename filter that accepts every name except one exact, case-sensitive match, for use with
 * calls such as File.list.
 */
package app.util;

import java.io.File;
import java.io.FilenameFilter;

public class ExcludeNameFilter implements FilenameFilter
{
	public String	excludedName;

	public ExcludeNameFilter(final String excludedName)
	{
		this.excludedName = excludedName;
	}
	@Override
	public boolean accept(final File dir, final String filename)
	{
		return !filename.equals(this.excludedName);
	}
}
