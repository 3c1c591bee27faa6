/*
 * Runs AppReleaseInfo in text mode with standard output captured and compares the printed build
 * metadata line by line.
 */
package com.lanbelor.releaseinfo.usermanagement;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;

import org.junit.jupiter.api.Test;

class AppReleaseInfoTest
{
	@Test
	void textViewPrintsAllValues() throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush ensures everything written reaches the buffer before it is read.
		System.setOut(new PrintStream(buffer, true));
		try
		{
			AppReleaseInfo.main(new String[] { "-t" });
		}
		finally
		{
			// Restoring in finally keeps later tests from writing into the buffer if main throws.
			System.setOut(out);
		}
		// The build date is expected as Date's default text, which depends on the JVM's default
		// time zone.
		String expected = String.join("\n", "Project: UserManagement", "Version: TRUNK-SNAPSHOT", "Build number: 3128", "Build date: " + new Date(1742213130693L), "Build time stamp: 2025-03-17T11:51:09Z", "Build host: buildhost.example 203.0.113.187", "Company: Example Software GmbH.", "Copyright: Example Software GmbH.", "Mail: office@vendor.example", "Home: http://www.vendor.example");
		// Lines are joined with a newline, but the final line ends with the platform separator.
		assertEquals(expected + System.lineSeparator(), buffer.toString());
	}
}
