package com.belretec.pb.ui.actions;

import org.eclipse.ui.navigator.CommonActionProvider;

/**
 * Action provider that contributes no actions.
 */
public class WRNullActionProvider extends CommonActionProvider {
}
