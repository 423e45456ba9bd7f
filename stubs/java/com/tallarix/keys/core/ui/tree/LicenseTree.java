/*
 * Stand-in for the maker's Ross key library (com.tallarix.keys.core), which is not
 * available here: written from its callers in this plug-in.
 */
package com.tallarix.keys.core.ui.tree;

import com.tallarix.keys.core.RKException;
import com.tallarix.keys.core.controller.ILicenseDataManager;
import com.tallarix.keys.core.controller.LicenseUtils;
import com.tallarix.keys.core.model.KeyData;
import com.tallarix.keys.core.model.LicenseDescriptor;
import com.tallarix.keys.core.model.RKResponse;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/** The licensed features: a LicenseTreeNode for each descriptor of the licence folder. */
public class LicenseTree extends JTree {

	private static final long serialVersionUID = 1L;

	private final LicenseUtils utils;
	private final DefaultMutableTreeNode root = new DefaultMutableTreeNode("Licensed Features");

	public LicenseTree(LicenseUtils utils) {
		this.utils = utils;
		setModel(new DefaultTreeModel(root));
		setRootVisible(false);
		setShowsRootHandles(true);
	}

	/** Reloads the features, their keys and their validation status. */
	public RKResponse refreshData() {
		root.removeAllChildren();
		RKResponse response = new RKResponse(true);
		try {
			ILicenseDataManager data = utils.getLicenseDataManager();
			Map<String, KeyData> keys = new HashMap<>();
			for (KeyData k : data.getLicenseData(false)) {
				keys.put(k.getFullFeatureID(), k);
			}
			for (LicenseDescriptor d : utils.getLicenseDescriptorManager().getDescriptors()) {
				String id = d.getFullFeatureID();
				root.add(new LicenseTreeNode(d, keys.get(id), data.validateLicense(id)));
			}
		} catch (RKException e) {
			response = new RKResponse(e);
		}
		((DefaultTreeModel) getModel()).reload();
		return response;
	}
}
