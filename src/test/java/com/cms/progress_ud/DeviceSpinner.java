package com.cms.progress_ud;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;

/**
 * A spinner as on a device: a selection reaches the listener once, when the spinner is laid out.
 * Robolectric's own shadow also calls the listener at once, which the item dialog's first-call
 * counter (selection of a stored item's category) takes for a second choice.
 */
@Implements(AbsSpinner.class)
public class DeviceSpinner extends ShadowAdapterView {
}
