package com.tallarix.keys.rice;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * <p>
 * Title: DashBoardRKStrings
 * </p>
 * <p>
 * Description: All Keys RICE string literal constants
 * </p>
 * 
 * 
 */
public class DashBoardRKStrings {

	public static final String BUNDLE_NAME = "Messages"; //$NON-NLS-1$
	/**
	 * The bundle is loaded once, at class initialization. If "Messages" is missing, a
	 * MissingResourceException makes class initialization fail.
	 */
	public static ResourceBundle messagesBundle = ResourceBundle
			.getBundle(BUNDLE_NAME);

	// Keys license install/remove
	/** {@value #LICENSEPREFS_INSTALL} **/
	public static final String LICENSEPREFS_INSTALL = "licenseprefs.install"; //$NON-NLS-1$
	/** {@value #LICENSEPREFS_REMOVE} **/
	public static final String LICENSEPREFS_REMOVE = "licenseprefs.remove"; //$NON-NLS-1$
	public static final String LICENSEPREFS_REMOVE_CONFIRM_TITLE = "licenseprefs.remove.confirm.title"; //$NON-NLS-1$
	public static final String LICENSEPREFS_REMOVE_CONFIRM_MESSAGE = "licenseprefs.remove.confirm.message"; //$NON-NLS-1$
	/** {@value #LICENSEPREFS_REFRESH} **/
	public static final String LICENSEPREFS_REFRESH = "licenseprefs.refresh"; //$NON-NLS-1$
	// Common error messages
	public static final String RKFILE_DELETE = "rkfile.delete"; //$NON-NLS-1$

	/**
	 * Get the message for <code>messageCode</code>
	 * 
	 * @param messageCode
	 *            the message code to get the message for
	 * @return the message
	 */
	public static String getMessage(String messageCode) {
		// An unknown key throws MissingResourceException; it never returns null.
		return messagesBundle.getString(messageCode);
	}

	/**
	 * Get a formatted string with the messages values
	 * 
	 * @param messageCode
	 *            the message code to get
	 * @param formatData
	 *            the data to use with formatting
	 * @return the formatted string
	 */
	public static String getFormattedMessage(String messageCode,
			Object[] formatData) {
		String message = getMessage(messageCode);
		// Placeholders are filled by index from formatData. For example, "Deleted {0}" with
		// {"a.lic"} gives "Deleted a.lic". Single quotes in the message act as escapes.
		String formattedMessage = MessageFormat.format(message, formatData);
		return formattedMessage;
	}
}
