/*
 * Drag-and-drop transfer for build target elements that keeps the dragged data in one shared
 * instance rather than in the native payload. A drag source sets the elements, the
 * target-reference flag and the parent before the drop. javaToNative writes only the type name as
 * a marker, and nativeToJava checks that marker and hands back the stored elements. Both ends must
 * therefore use the same instance within the same running program.
 */
package com.belretec.pb.ui.dnd;

import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;
import com.belretec.pb.ui.nls.Messages;

import java.util.List;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

public class WRTargetCentricTransfer extends ByteArrayTransfer {
	/**
	 * The current time is appended so that each run registers a format name of its own.
	 */
	private static final String TYPE_NAME = "wr-target-centric-transfer-format" + System.currentTimeMillis();//$NON-NLS-1$
	private static final int TYPEID = registerType(TYPE_NAME);
	private List<?> fElements;
	private boolean fbTargetReference;
	private IWRBuildTargetElement fParent;
	/**
	 * Holder class: the instance is created on the first getInstance call, during the JVM's class
	 * initialization.
	 */
	private static class LazyWRTargetCentricTransfer {
		public static WRTargetCentricTransfer fInstance = new WRTargetCentricTransfer();
	}
	
	protected WRTargetCentricTransfer(){
		
	}
	
	public static WRTargetCentricTransfer getInstance(){
		return LazyWRTargetCentricTransfer.fInstance;
	}
	
	public List<?> getElements(){
		return fElements;
	}
	
	public void setElements(List<?> elements){
		fElements = elements;
	}
	
	public boolean isTargetReference(){
		return fbTargetReference;
	}
	
	public void setTargetReference(boolean targetRef){
		fbTargetReference = targetRef;
	}
	
	public IWRBuildTargetElement getParent(){
		return fParent;
	}
	
	public void setParent(IWRBuildTargetElement parent){
		fParent = parent;
	}

	protected int[] getTypeIds() {
		return new int[] {TYPEID};
	}

	protected String[] getTypeNames() {
		return new String[] {TYPE_NAME};
	}
	
	private boolean isInvalidNativeType(Object result) {
		if (!(result instanceof byte[]) || !TYPE_NAME.equals(new String((byte[])result))) {
			return true;
		}
		return false;
	}
	
	public void javaToNative(Object object, TransferData transferData) {
		byte [] check = TYPE_NAME.getBytes();
		super.javaToNative(check, transferData);
	}
	
	public Object nativeToJava(TransferData transferData) {
		Object result = super.nativeToJava(transferData);
		// A mismatched marker is logged as an error, but the stored elements are still returned.
		if (isInvalidNativeType(result)) {
			ILog log = UIProjectBuildPlugin.getDefault().getLog();
			log.log(new Status(Status.ERROR, "com.belretec.pb.ui", Status.ERROR, Messages.WRTargetCentricTransfer_errorMessage, null));
		}		
		return fElements;
	}
}
