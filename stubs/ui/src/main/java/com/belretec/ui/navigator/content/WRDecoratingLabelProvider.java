/* Stand-in for the vendor's UI plug-in's WRDecoratingLabelProvider: a decorating label provider of navigator content. */
package com.belretec.ui.navigator.content;

import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;

/**
 * Label provider that decorates the labels of a base provider.
 */
public class WRDecoratingLabelProvider extends DecoratingLabelProvider {

	/**
	 * Creates the provider.
	 *
	 * @param provider the base label provider
	 * @param decorator the decorator, or null for none
	 */
	public WRDecoratingLabelProvider(ILabelProvider provider, ILabelDecorator decorator) {
		super(provider, decorator);
	}
}
