package com.tallarix.keys.rice.activation;

import com.tallarix.common.util.IApplicationTitlebarNotifier;
import com.tallarix.licensing.grace.IGracePeriodListener;
import com.tallarix.licensing.model.LicenseServerState;

/**
 * Utility class which handles sending messages to the application titlebar for some OAuth queries based on the grace period notifications.
 */
public class GracePeriodTitlebarNotifier implements IGracePeriodListener, IApplicationTitlebarNotifier<LicenseServerState> {

    private final IApplicationTitlebarNotifier<String> titlebarNotifier;

    /**
     * Creates a new GracePeriodTitlebarNotifier.
     * @param titlebarNotifier - IApplicationTitlebarNotifier for sending application titlebar updates.
     */
    public GracePeriodTitlebarNotifier(final IApplicationTitlebarNotifier<String> titlebarNotifier) {
        this.titlebarNotifier = titlebarNotifier;
    }

    /**
     * This delegates so that both callback paths produce the same titlebar text.
     */
    public void update(LicenseServerState licenseServerState) {
        performUpdate(licenseServerState);
    }

    @Override
    public void performUpdate(LicenseServerState licenseServerState) {
        // Without a titlebar notifier, updates are silently dropped.
        if (titlebarNotifier == null) return;

        // A null state sends an empty message instead of failing.
        final String gracePeriodMessage = licenseServerState == null ? "" : licenseServerState.createGracePeriodNotificationMessage();
        titlebarNotifier.performUpdate(gracePeriodMessage);
    }
}
