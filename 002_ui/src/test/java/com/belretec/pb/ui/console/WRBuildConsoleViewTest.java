package com.belretec.pb.ui.console;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.belretec.pb.core.build.builder.WRBuilder;
import com.belretec.pb.test.EquinoxRunner;
import com.belretec.pb.ui.actions.build.BuildUI;
import org.eclipse.ui.PlatformUI;

/**
 * The Build Console view (JOBS.md C1, C5).
 */
@RunWith(EquinoxRunner.class)
public class WRBuildConsoleViewTest {

	/** Reaches the builder's arguments as a build does. */
	private static class ArgumentsBuilder extends WRBuilder {
		ArrayList<String> userArguments() {
			return getBuildArguments().getUserBuildArgs();
		}
	}

	/**
	 * The arguments typed in the view reach the builder, which asks for them on its own thread.
	 */
	@Test
	public void typedArgumentsReachBuilder() throws Exception {
		WRBuildConsoleView view = (WRBuildConsoleView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView("com.belretec.pb.ui.console.WRBuildConsoleView"); //$NON-NLS-1$
		view.fBuildArgs.setText("V=1  -k"); //$NON-NLS-1$
		CompletableFuture<ArrayList<String>> arguments = CompletableFuture.supplyAsync(() -> new ArgumentsBuilder().userArguments());
		BuildUI.waitFor(arguments::isDone);
		assertEquals(Arrays.asList("V=1", "-k"), arguments.get()); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
