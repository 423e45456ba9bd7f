package com.tallarix.keys.rice;

import com.tallarix.keys.core.controller.LicenseUtils;

import org.eclipse.core.filesystem.IFileStore;

/**
 * <P>
 * Title: IDescriptorChecker
 * </P>
 * <P>
 * Description: interface for checking out license descriptors by plugins, but
 * the check needs to occur that has to be made after the license manager is
 * installed.
 * 
 * </P>
 */
public interface IDescriptorChecker {

	/**
	 * retrieve the state location for this plugin
	 * 
	 * @return state location
	 */
	public IFileStore getStateLocation();
	
	/**
	 * check out license descriptors
	 * 
	 * @param utils
	 *            util object to access license descriptors
	 */
	public void checkDescriptors(LicenseUtils utils);




}
