package com.lanbelor.releaseinfo.usermanagement;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Every getter returns a fixed static value, so all instances report identical build data.
 */
public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * Returns the buildDate
	 *
	 * @return the buildDate as Java Date.
	 */
    private static Date buildDate = new Date( 1742213130693l);
    /**
     * The same static Date object is handed to every caller, so calling setTime on the result
     * changes the build date all later callers see.
     */
    public Date getBuildDate() {
        return buildDate;
    }


	/**
	 * Returns the project
	 *
	 * @return the project as java String.
	 */
    private static String project = "UserManagement";
    public String getProject() {
        return project;
    }


	/**
	 * Returns the buildTimeStamp
	 *
	 * @return the buildTimeStamp as java String.
	 */
    private static String buildTimeStamp = "2025-03-17T11:51:09Z";
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }


	/**
	 * Returns the copyright
	 *
	 * @return the copyright as java String.
	 */
    private static String copyright = "Example Software GmbH.";
    public String getCopyright() {
        return copyright;
    }


	/**
	 * Returns the mail
	 *
	 * @return the mail as java String.
	 */
    private static String mail = "office@vendor.example";
    public String getMail() {
        return mail;
    }


	/**
	 * Returns the version
	 *
	 * @return the version as java String.
	 */
    private static String version = "TRUNK-SNAPSHOT";
    public String getVersion() {
        return version;
    }


	/**
	 * Returns the company
	 *
	 * @return the company as java String.
	 */
    private static String company = "Example Software GmbH.";
    public String getCompany() {
        return company;
    }


	/**
	 * Returns the buildHost
	 *
	 * @return the buildHost as java String.
	 */
    private static String buildHost = "buildhost.example 203.0.113.187";
    public String getBuildHost() {
        return buildHost;
    }


	/**
	 * Returns the buildNumber
	 *
	 * @return the buildNumber as java String.
	 */
    private static String buildNumber = "3128";
    public String getBuildNumber() {
        return buildNumber;
    }


	/**
	 * Returns the home
	 *
	 * @return the home as java String.
	 */
    private static String home = "http://www.vendor.example";
    public String getHome() {
        return home;
    }


    public static void main( String[] args) throws Exception {
        // Checking args.length first keeps a run without arguments from reading args[0]; only an
        // exact, case-sensitive "-t" selects the text view, and any other first argument falls
        // through to the info view.
        if ( args.length != 0 && args[0].equals( "-t")) {
            final JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class);
            view.showText();
        } else {
            final JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class);
            view.showInfo();
        }
    }


}
