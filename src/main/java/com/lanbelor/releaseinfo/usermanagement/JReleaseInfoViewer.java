/*
 * Creates a release info object from its class and shows all its values as one text block, either
 * on standard output or in a message dialog.
 */
package com.lanbelor.releaseinfo.usermanagement;

import com.lanbelor.releaseinfo.ReleaseInfo;

import javax.swing.JOptionPane;

/**
 * Shows the release info of an application as text or in a dialog.
 */
public class JReleaseInfoViewer 
{
	private ReleaseInfo info = null;
	
	public JReleaseInfoViewer(Class<? extends ReleaseInfo> releaseInfoClass) throws ReflectiveOperationException
	{
		// Uses the declared no-argument constructor. A missing or inaccessible constructor, or an
		// abstract class, surfaces here as a ReflectiveOperationException.
		info = releaseInfoClass.getDeclaredConstructor().newInstance();
	}
	
	private String getText()
	{
		// Each value is concatenated as returned, so a null getter result appears as the text
		// "null".
		return "Project: " + info.getProject() + "\n"
			+ "Version: " + info.getVersion() + "\n"
			+ "Build number: " + info.getBuildNumber() + "\n"
			+ "Build date: " + info.getBuildDate() + "\n"
			+ "Build time stamp: " + info.getBuildTimeStamp() + "\n"
			+ "Build host: " + info.getBuildHost() + "\n"
			+ "Company: " + info.getCompany() + "\n"
			+ "Copyright: " + info.getCopyright() + "\n"
			+ "Mail: " + info.getMail() + "\n"
			+ "Home: " + info.getHome();
	}
	
	public void showText()
	{
		System.out.println(getText());
	}
	
	public void showInfo()
	{
		// A null parent component shows the dialog without an owner window, and the project name
		// doubles as the title.
		JOptionPane.showMessageDialog(null, getText(), info.getProject(), JOptionPane.INFORMATION_MESSAGE);
	}
}
