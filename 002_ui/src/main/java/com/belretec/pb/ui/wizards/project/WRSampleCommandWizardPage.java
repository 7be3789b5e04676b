package com.belretec.pb.ui.wizards.project;

import com.belretec.pb.core.api.project.IWRTemplateProject;
import com.belretec.pb.core.api.project.IWRTemplateProjectParameter;
import com.belretec.pb.core.api.project.IWRTemplateProjectParameterEntity;
import com.belretec.pb.core.api.project.IWRTemplateProjectParameterGroup;
import com.belretec.pb.core.api.project.WRTemplateProjectException;
import com.belretec.pb.ui.activator.UIProjectBuildPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * A page for parameterizing sample-specific commands.
 */
public class WRSampleCommandWizardPage extends WRWizardPage {
    /**
     * How optional a parameter is within the parameter structure.
     */
    protected enum EOptional {
        MANDATORY,
        INDIRECTLY_OPTIONAL,
        OPTIONAL, ;
    }

    /**
     * Name of the dialog settings section that holds persisted parameter values.
     */
    private static final String SAMPLE_WIZARD_COMMAND_PARAM_VALUES = "sampleWizardCommandParameterValues"; //$NON-NLS-1$

    protected Composite fContainer = null;
    private IWRTemplateProjectParameterGroup fParameters;
    private final List<Control> fControls;

    /** All stored values for the parameters. */
    private final Map<String, String> fValues = new HashMap<String, String>();

    private final Map<String, IWRTemplateProjectParameter[]> fModifiedParameters = new HashMap<String, IWRTemplateProjectParameter[]>();

    protected WRSampleCommandWizardPage(String pageName) {
        super(pageName);

        fControls = new ArrayList<Control>();
    }

    /**
     * Returns a modified version of an original parameter (see
     * {@link IWRTemplateProjectParameter}).
     * 
     * @param original
     *            the original parameter; never <code>null</code>
     * @param optional
     *            a flag that indicates if the parameter is in an optional group
     * @return a new parameter to use instead of <tt>original</tt>. All
     *         references to the original parameter later on, simply use the
     *         modified parameter instead.
     */
    protected IWRTemplateProjectParameter modifyParameter(final IWRTemplateProjectParameter original, final boolean optional) {
        // The default returns null, which modifyParameters treats as "keep the original";
        // returning the original itself has the same effect.
        return null;
    }

    /**
     * Returns a modified version of an original parameter; only use from within
     * this class from other then {@link #modifyParameter(IWRTemplateProjectParameter, boolean)}.
     * 
     * @param param
     *            the original parameter
     * @return a modified parameter or, if none exists, the original parameter
     */
    protected final IWRTemplateProjectParameter getModifiedParameter(final IWRTemplateProjectParameter param) {
        // The map is keyed by parameter name, which is why modifyParameters rejects a replacement
        // with a different name; index 0 holds the original and index 1 the replacement.
        final IWRTemplateProjectParameter[] result = fModifiedParameters.get(param.getName());
        // Parameters that were never replaced are returned unchanged, so callers may pass any
        // parameter of the current template.
        return result == null ? param : result[1];
    }

    /**
     * Returns the original parameter; only use from within this class from
     * other then {@link #modifyParameter(IWRTemplateProjectParameter, boolean)}.
     * <p>
     * This method may be necessary for later processing logic. For example,
     * consider the project name parameter. To allow the user to use
     * alphanumeric strings with blanks in the wizard, but convert them to only
     * use letters, an optional parameter may be introduced for the user to give
     * an actual project name. Subsequently, {@linkplain #getModifiedParameter(IWRTemplateProjectParameter)
     * the parameter during the wizard} is different from the real,
     * {@linkplain #getOriginalParameter(IWRTemplateProjectParameter)}.
     * 
     * @param param
     *            the modified parameter
     * @return the original parameter
     */
    protected final IWRTemplateProjectParameter getOriginalParameter(final IWRTemplateProjectParameter param) {
        final IWRTemplateProjectParameter[] result = fModifiedParameters.get(param.getName());
        // Passing either the original or the modified parameter yields the original, since both
        // share the same name key.
        return result == null ? param : result[0];
    }

    /**
     * {@inheritDoc}
     */
	public final void createControl(final Composite parent) {
        initializeDialogUnits(parent);

        final Composite container = new Composite(parent, SWT.NONE);
        container.setFont(parent.getFont());
        container.setLayout(new GridLayout());
        container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        setControl(container);

        // setup the scroller
        final ScrolledComposite scroller = new ScrolledComposite(container, SWT.H_SCROLL | SWT.V_SCROLL);
        scroller.setAlwaysShowScrollBars(false);
        scroller.setExpandHorizontal(true);
        scroller.setExpandVertical(true);
        final GridData scrollerData = new GridData(GridData.FILL_BOTH);
        scrollerData.widthHint = 300;
        scrollerData.heightHint = 200;
        scroller.setLayoutData(scrollerData);
        scroller.getHorizontalBar().setIncrement(30);
        scroller.getVerticalBar().setIncrement(20);
        scroller.addListener(SWT.Resize, new Listener() {
			public void handleEvent(final Event e) {
				// Page scrolling moves by a whole visible area, recomputed whenever the scroller
				// is resized.
				final Rectangle clientArea = fContainer.getParent().getClientArea();
				fContainer.getParent().getHorizontalBar().setPageIncrement(clientArea.width);
				fContainer.getParent().getVerticalBar().setPageIncrement(clientArea.height);
            }
        });

        fContainer = new Composite(scroller, SWT.NONE);
        fContainer.setFont(container.getFont());

        final GridLayout layout = new GridLayout(3, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        fContainer.setLayout(layout);
        fContainer.setLayoutData(new GridData(GridData.FILL_BOTH));

        scroller.setContent(fContainer);
        // The minimum size makes scroll bars appear once the scroller is smaller than the content.
        scroller.setMinSize(fContainer.computeSize(SWT.DEFAULT, SWT.DEFAULT));

        initializeData();

        updatePage();
    }

    /**
     * Full hook to initialize this page in basic fashion; to be overridden by
     * pages. The default does nothing.
     */
    protected void initializeData() {
        // override by pages
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setVisible(final boolean visible) {
        // pre-validate page
        validatePage();
        super.setVisible(visible);
        if (visible) {
            // re-size
            final Point scrollerSize = ((ScrolledComposite) fContainer.getParent()).getSize();
            final Point actualSize = fContainer.getSize();
            // The scroller should reach the content size plus 5 pixels, capped at 300 by 200.
            // Example: content 250 wide in a 200 wide scroller gives a diff of 55.
            final Point diff = new Point(Math.min(actualSize.x + 5, 300) - scrollerSize.x,
                    Math.min(actualSize.y + 5, 200) - scrollerSize.y);
            if (diff.x > 0 || diff.y > 0) {
                // The shell only grows, by the positive difference, and never beyond half of the
                // display's client area in either direction.
                getShell().setSize(
                        new Point(Math.min(getShell().getSize().x + Math.max(0, diff.x),
                                (int) (Display.getCurrent().getClientArea().width * 0.5)),
                                Math.min(getShell().getSize().y + Math.max(0, diff.y),
                                        (int) (Display.getCurrent().getClientArea().height * 0.5))));
            }

            // update pagers
            final Rectangle clientArea = fContainer.getParent().getClientArea();
            ((ScrolledComposite) fContainer.getParent()).getHorizontalBar().setPageIncrement(clientArea.width);
            ((ScrolledComposite) fContainer.getParent()).getVerticalBar().setPageIncrement(clientArea.height);

            getControl().setFocus();
        }
    }

    /*
     * Update appearance and description of the page (determined by project
     * selection).
     */
    final void updatePage() {
        // The page is active only when the template has a command with at least one parameter, or
        // when reading the command failed.
        boolean active = false;
        fParameters = null;
        // Controls are re-registered by updateWidgets; stale entries would point at disposed
        // widgets.
        fControls.clear();
        final IWRTemplateProject template = ((WRSampleProjectWizard) getWizard()).getTemplate();
        if (template != null) {
            try {
                if (template.hasCommand()) {
                    // Replacements are rebuilt from scratch for each template, so parameters of a
                    // previously selected sample cannot leak into this one.
                    fModifiedParameters.clear();
                    fParameters = template.getParameters();
                    modifyParameters(fParameters, false);
                    // A command without any parameters needs no input, so the page stays inactive
                    // and is marked complete below.
                    active = !fParameters.getElements().isEmpty();
                } else {
                    active = false;
                }
            } catch (final WRTemplateProjectException e) {
                // A broken command still activates the page so the user sees the error; with
                // fParameters null, validatePage shows the "Illegal command" message and leaves
                // the page incomplete.
                active = true;
                fParameters = null;
                UIProjectBuildPlugin.getDefault().logError(
                        "Sample command problem in file " + template.getLocation(), e); //$NON-NLS-1$
            }
        }

        // Widgets must exist before stored values can be restored into them, and both must precede
        // validation so that restored values are checked.
        updateWidgets();
        restoreWidgetValues();

        if (active) {
            validatePage();
        } else {
            // An inactive page must not block the wizard from finishing.
            setPageComplete(true);
        }
        setActive(active);
    }

    private void modifyParameters(final IWRTemplateProjectParameterEntity entity, boolean optional) throws WRTemplateProjectException {
        if (entity instanceof IWRTemplateProjectParameter) {
            final IWRTemplateProjectParameter original = (IWRTemplateProjectParameter) entity;
            final IWRTemplateProjectParameter modified = modifyParameter(original, optional);
            // Both null and the identical instance mean "no replacement", so nothing is recorded
            // and lookups fall back to the original parameter.
            if (modified != null && modified != original) {
                // Lookups go by name, so a replacement under another name could never be found
                // again; this is reported as a template problem instead.
                if (!original.getName().equals(modified.getName())) {
                    throw new WRTemplateProjectException("Modified parameter for '" + original.getName() //$NON-NLS-1$
                            + "' uses a different name: " + modified.getName()); //$NON-NLS-1$
                }
                fModifiedParameters.put(original.getName(), new IWRTemplateProjectParameter[] { original, modified });
            }
        } else if (entity instanceof IWRTemplateProjectParameterGroup) {
            final IWRTemplateProjectParameterGroup group = (IWRTemplateProjectParameterGroup) entity;
            // only propagate optional setting from above
            optional = optional || group.isOptionalGroup();

            for (final IWRTemplateProjectParameterEntity element : ((IWRTemplateProjectParameterGroup) entity).getElements()) {
                modifyParameters(element, optional);
            }
        }
    }

    /**
     * Updates the main container for the sample project wizard.
     */
    private void updateWidgets() {
        if (fContainer != null) {
            // update the size of the composite with the scrollbar
            final Point oldSize = fContainer.getSize();

            // reduce scrolling weirdness
            fContainer.getParent().getParent().setRedraw(false);

            // remove old buttons and layout
            for (final Control child : fContainer.getChildren()) {
                child.dispose();
            }
            if (fParameters != null) {
                createWidget(fContainer, fParameters, EOptional.MANDATORY);
            }
            Dialog.applyDialogFont(fContainer);
            ((ScrolledComposite) fContainer.getParent()).setMinSize(fContainer.computeSize(SWT.DEFAULT, SWT.DEFAULT));

            fContainer.getParent().getParent().setRedraw(true);

            // update size & alignments
            fContainer.getParent().getParent().getParent().layout(true, true);
            final Point newSize = fContainer.getSize();
            // Growth is measured from the size before the rebuild, capped at 300 by 200, and the
            // shell is again limited to half the display.
            final Point diff = new Point(Math.min(newSize.x, 300) - oldSize.x,
                    Math.min(newSize.y, 200) - oldSize.y);
            if (diff.x > 0 || diff.y > 0) {
                getShell().setSize(
                        new Point(Math.min(getShell().getSize().x + Math.max(0, diff.x),
                                (int) (Display.getCurrent().getClientArea().width * 0.5)),
                                Math.min(getShell().getSize().y + Math.max(0, diff.y),
                                        (int) (Display.getCurrent().getClientArea().height * 0.5))));
            }

            // update pagers
            final Rectangle clientArea = fContainer.getParent().getClientArea();
            ((ScrolledComposite) fContainer.getParent()).getHorizontalBar().setPageIncrement(clientArea.width);
            ((ScrolledComposite) fContainer.getParent()).getVerticalBar().setPageIncrement(clientArea.height);
        }
    }

    /*
     * Creates the widgets for a parameter entity, descending into groups.
     */
    private void createWidget(final Composite container, final IWRTemplateProjectParameterEntity entity, EOptional optional) {
        if (entity instanceof IWRTemplateProjectParameterGroup) {
            final IWRTemplateProjectParameterGroup group = (IWRTemplateProjectParameterGroup) entity;
            final List<IWRTemplateProjectParameterEntity> elements = group.getElements();
            Composite newContainer = container;
            if (group.isOptionalGroup()) {
                // A frame is drawn only when the optional group has several elements and at least
                // one direct parameter; otherwise its parameters are labelled optional one by one.
                if (elements.size() > 1 && containsParameter(elements)) {
                    final Group g = new Group(container, SWT.NONE);
                    g.setText("Optional group:"); //$NON-NLS-1$
                    g.setFont(container.getFont());
                    g.setLayout(new GridLayout(3, false));
                    final GridData data = new GridData(GridData.FILL_HORIZONTAL);
                    data.horizontalSpan = 3;
                    g.setLayoutData(data);
                    newContainer = g;
                    // Inside a framed group the frame already says "optional", so text labels do
                    // not add " (optional)", while combos and resource fields still allow empty
                    // values.
                    optional = EOptional.INDIRECTLY_OPTIONAL;
                } else {
                    // This also applies to nested groups of the optional group, because the value
                    // is passed down unchanged.
                    optional = EOptional.OPTIONAL;
                }
            }
            for (final IWRTemplateProjectParameterEntity nestedEntity : elements) {
                createWidget(newContainer, nestedEntity, optional);
            }
        } else if (entity instanceof IWRTemplateProjectParameter) {
            // Widgets are built for the replacement parameter, so validation and persistence see
            // the replacement, not the template's original.
            final IWRTemplateProjectParameter par = getModifiedParameter((IWRTemplateProjectParameter) entity);
            final Control w = createWidget(container, optional, par);
            // validatePage, saveWidgetValues and restoreWidgetValues find the parameter of each
            // control through this data.
            w.setData(par);
            fControls.add(w);
        }
    }

    /*
     * Checks whether any of the elements is a single parameter.
     */
    private boolean containsParameter(final List<IWRTemplateProjectParameterEntity> elements) {
        for (final IWRTemplateProjectParameterEntity entity : elements) {
            if (entity instanceof IWRTemplateProjectParameter) {
                return true;
            }
        }
        return false;
    }

    /*
     * Creates the control matching the type of the parameter.
     */
    private Control createWidget(final Composite container, final EOptional optional, final IWRTemplateProjectParameter par) {
        switch (par.getType()) {
        case FLAG:
            return createCheckBox(container, par);
        case ENUMERATION:
            // Any optional level lets the combo preselect its null-valued entry, meaning "no
            // value".
            return createCombo(container, par, optional != EOptional.MANDATORY);
        case DIRECTORY:
            return createSelectResource(container, par, optional != EOptional.MANDATORY, true, false);
        case NEW_DIRECTORY:
            return createSelectResource(container, par, optional != EOptional.MANDATORY, true, true);
        case FILE:
            return createSelectResource(container, par, optional != EOptional.MANDATORY, false, false);
        case NEW_FILE:
            return createSelectResource(container, par, optional != EOptional.MANDATORY, false, true);
        case STRING:
        default:
            // Only directly optional text fields get the " (optional)" label; inside a framed
            // group the frame conveys it.
            return createText(container, par, optional == EOptional.OPTIONAL);
        }
    }

    /*
     * Creates a label for the parameter.
     */
    private void createLabelFor(final Composite container, final IWRTemplateProjectParameter parameter, final boolean optional) {
        final Label label = new Label(container, SWT.NONE);
        label.setFont(container.getFont());
        String text = parameter.getLabel();
        if (optional) {
            text += " (optional)"; //$NON-NLS-1$
        }
        text += ":"; //$NON-NLS-1$
        label.setText(text);
    }

    /**
     * Create a text line parameter.
     * 
     * @param container
     *            the parent
     * @param parameter
     *            the text line parameter
     * @param singleOptionalEntity
     *            a flag that indicates if this is an optional, single parameter
     * @return the feedback control
     */
    private Control createText(final Composite container, final IWRTemplateProjectParameter parameter, final boolean singleOptionalEntity) {
        // line
        createLabelFor(container, parameter, singleOptionalEntity);
        final Text text = new Text(container, SWT.BORDER);
        text.setFont(container.getFont());
        final GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.widthHint = 250;
        // Two columns plus the label fill one row of the 3-column grid; check boxes span all
        // three.
        data.horizontalSpan = 2;
        text.setLayoutData(data);
        text.addModifyListener(new ModifyListener() {
            public void modifyText(final ModifyEvent e) {
                validatePage();
            }
        });
        return text;
    }

    /**
     * Create an enumeration parameter.
     * 
     * @param container
     *            the parent
     * @param parameter
     *            the enumeration parameter
     * @param optional
     *            a flag that indicates if this is an optional, single parameter
     * @return the feedback control
     */
    private Control createCombo(final Composite container, final IWRTemplateProjectParameter parameter, final boolean optional) {
        createLabelFor(container, parameter, false);
        final Combo combo = new Combo(container, SWT.READ_ONLY);
        combo.setFont(container.getFont());
        final GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.widthHint = 250;
        data.horizontalSpan = 2;
        combo.setLayoutData(data);
        combo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent event) {
                validatePage();
            }
        });

        final Map<String, String> valuesForLabels = parameter.getValuesForLabels();
        // Items are the map keys, which are labels; validatePage maps the selected label back to
        // its value.
        combo.setItems(valuesForLabels.keySet().toArray(new String[valuesForLabels.size()]));
        // A read-only combo otherwise starts empty; selecting the first label gives the parameter
        // a value even if the user never touches it.
        combo.select(0);

        // The entry mapped to a null value stands for "not set"; when optional, it is selected
        // instead of the first item. The first null entry in map iteration order wins.
        if (optional) {
            for (final Map.Entry<String, String> entry : valuesForLabels.entrySet()) {
                if (entry.getValue() == null) {
                    combo.setText(entry.getKey());
                    break;
                }
            }
        }

        combo.setVisibleItemCount(20);

        return combo;
    }

    /**
     * Create a boolean flag.
     * 
     * @param container
     *            the parent
     * @param parameter
     *            the flag parameter
     * @return the feedback control
     */
    private Control createCheckBox(final Composite container, final IWRTemplateProjectParameter parameter) {
        final Button checkBox = new Button(container, SWT.CHECK);
        checkBox.setFont(container.getFont());
        checkBox.setText(parameter.getLabel());
        final GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.widthHint = 250;
        // A check box carries its own label, so it takes the whole row.
        data.horizontalSpan = 3;
        checkBox.setLayoutData(data);
        checkBox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent event) {
                validatePage();
            }
        });
        return checkBox;
    }

    /**
     * Creates a file or directory parameter.
     * 
     * @param container
     *            the parent
     * @param parameter
     *            the enumeration parameter
     * @param singleOptionalEntity
     *            a flag that indicates if this is an optional, single parameter
     * @param directory
     *            <code>true</code> if directory, <code>false</code> if file
     * @param save
     *            <code>true</code> if saving directory/file, <code>false</code>
     *            if loading directory/file
     * @return the feedback control
     */
    private Control createSelectResource(final Composite container, final IWRTemplateProjectParameter parameter,
            final boolean singleOptionalEntity, final boolean directory, final boolean save) {
        // line
        createLabelFor(container, parameter, singleOptionalEntity);
        final Text text = new Text(container, SWT.BORDER);
        text.setFont(container.getFont());
        final GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.widthHint = 250;
        // The field spans one column, leaving the third column of the 3-column grid for the browse
        // button.
        text.setLayoutData(data);
        text.addModifyListener(new ModifyListener() {
            public void modifyText(final ModifyEvent e) {
                validatePage();
            }
        });

        // browse button
        final Button browseButton = new Button(container, SWT.PUSH);
        browseButton.setText("Browse..."); //$NON-NLS-1$
        GridData buttonData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        browseButton.setLayoutData(buttonData);
        browseButton.addSelectionListener(new SelectionListener() {
            public void widgetSelected(final SelectionEvent e) {
                final String dir = handleBrowseButtonPressed(directory, save, parameter.getLabel(),
                        ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
                if (dir != null) {
                    text.setText(dir);
                }
            }

            public void widgetDefaultSelected(final SelectionEvent e) {
                final String dir = handleBrowseButtonPressed(directory, save, parameter.getLabel(),
                        ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
                if (dir != null) {
                    text.setText(dir);
                }
            }
        });
        return text;
    }

    /**
     * Opens browse dialog (to be overridden in specialized pages).
     * 
     * @param directory
     *            true if browsing directories, false otherwise
     * 
     * @param save
     *            true if storing files, false otherwise
     * @param label
     *            the label of the dialog (if applicable)
     * @param startingLocation
     *            the starting location for the dialog
     * 
     * @return the selected file/directory
     */
    protected String handleBrowseButtonPressed(final boolean directory, final boolean save, final String label, final String startingLocation) {
        if (directory) {
            final DirectoryDialog dialog = new DirectoryDialog(getShell(), save ? SWT.SAVE : SWT.OPEN);
            dialog.setText(label);
            dialog.setFilterPath(startingLocation);
            return dialog.open();
        }
        final FileDialog dialog = new FileDialog(getShell(), save ? SWT.SAVE : SWT.OPEN);
        dialog.setText(label);
        dialog.setFilterPath(startingLocation);
        return dialog.open();
    }

    /*
     * Validates the entered parameter values and, if they are valid, passes
     * them to the template as arguments.
     */
    protected final void validatePage() {
        setMessage(null);
        setErrorMessage(null);
        // The page stays incomplete unless every parameter and the whole structure validate;
        // messages from the previous run are cleared first.
        setPageComplete(false);

        final IWRTemplateProject template = ((WRSampleProjectWizard) getWizard()).getTemplate();
        if (template == null || fParameters == null) {
            setErrorMessage("Illegal command. See the Error Log view for details and check the sample.properties file of the sample."); //$NON-NLS-1$
            return;
        }

        // Values are rebuilt from the current widgets each time, so a cleared field removes its
        // earlier value.
        fValues.clear();
        try {
            for (final Control control : fControls) {
                final IWRTemplateProjectParameter parameter = (IWRTemplateProjectParameter) control.getData();
                // Controls without parameter data are skipped rather than failing the cast below.
                if (parameter == null) {
                    continue;
                }

                // get value
                String value = null;
                if (control instanceof Text) {
                    // Blank or whitespace-only text counts as no value, so the parameter is left
                    // out of the map.
                    value = normalizeValue(((Text) control).getText());
                } else if (control instanceof Combo) {
                    // The combo text is a label; a label mapped to null yields no entry, which is
                    // how "not set" is expressed.
                    value = parameter.getValuesForLabels().get(normalizeValue(((Combo) control).getText()));
                } else if (control instanceof Button && ((Button) control).getSelection()) {
                    // A checked flag stores the value registered under its own label; an unchecked
                    // flag stores nothing.
                    value = parameter.getValuesForLabels().get(parameter.getLabel());
                }
                if (value != null) {
                    fValues.put(parameter.getName(), value.trim());
                }

                // validate and put value
                parameter.validate(fValues);
            }

            // validate overall structure
            validateArguments(fParameters, fValues);

            // Arguments reach the template only when every check passed; on any exception the
            // template keeps the previous arguments.
            template.setArguments(fValues);
            setPageComplete(true);
        } catch (final WRTemplateProjectException e) {
            switch (e.getSeverity()) {
            case IStatus.INFO:
                setMessage(e.getMessage(), INFORMATION);
                break;
            case IStatus.WARNING:
                setMessage(e.getMessage(), WARNING);
                break;
            case IStatus.ERROR:
                setErrorMessage(e.getMessage());
                break;
            default:
                // With an unknown severity no message is shown, yet the page stays incomplete.
                return;
            }
        }
    }

    private String normalizeValue(final String text) {
        final String result = text.trim();
        // Example: "  " becomes null, while " a " becomes "a".
        return result.length() == 0 ? null : result;
    }

    /**
     * Validates the arguments after an editable parameter was changed.
     * Subclasses may override, according to their dependency structure.
     * 
     * @param parameters
     *            the hierarchical structure of parameters
     * @param values
     *            the values for the parameters
     * 
     * @throws WRTemplateProjectException
     *             in case of problems
     */
    protected void validateArguments(final IWRTemplateProjectParameterGroup parameters,
            final Map<String, String> values) throws WRTemplateProjectException {
        // default delegates to the parameter structure
        parameters.validate(values);
    }

    /**
     * Saves any values for persistent parameters in dialog settings.
     */
    protected final void saveWidgetValues() {
        for (final Control control : fControls) {
            final IWRTemplateProjectParameter parameter = (IWRTemplateProjectParameter) control.getData();
            if (parameter != null && parameter.isPersistValue()) {
                saveControl(parameter, control);
            }
        }
    }

    private void saveControl(final IWRTemplateProjectParameter parameter, final Control control) {
        String value = null;
        if (control instanceof Text) {
            value = ((Text) control).getText();
        } else if (control instanceof Combo) {
            // assume valid selection
            value = ((Combo) control).getText();
        } else if (control instanceof Button) {
            value = String.valueOf(((Button) control).getSelection());
        }

        if (value != null) {
            storeValue(parameter, value.trim());
        }
    }

    /*
     * Restores any stored values for persistent parameters.
     */
    private void restoreWidgetValues() {
        for (final Control control : fControls) {
            final IWRTemplateProjectParameter parameter = (IWRTemplateProjectParameter) control.getData();
            if (parameter != null && parameter.isPersistValue()) {
                restoreControl(control, parameter);
            }
        }
    }

    private void restoreControl(final Control control, final IWRTemplateProjectParameter parameter) {
        final String value = restoreValue(parameter);
        if (value != null) {
            if (control instanceof Text) {
                ((Text) control).setText(value);
            } else if (control instanceof Combo) {
                // only restore the value, if it is (still) valid
                if (parameter.getValuesForLabels().containsKey(value)) {
                    ((Combo) control).setText(value);
                }
            } else if (control instanceof Button) {
                ((Button) control).setSelection(value.equals(String.valueOf(true)));
            }
        }
    }

    /**
     * Stores the value of a parameter in the dialog settings.
     */
    protected void storeValue(final IWRTemplateProjectParameter parameter, final String value) {
        final IDialogSettings settings = getDialogSettingsForValues();
        if (settings != null) {
            final String slot = getSlot(parameter);
            if (slot != null) {
                settings.put(slot, value);
            }
        }
    }

    /**
     * Returns the stored value of a parameter, or <code>null</code> if none.
     */
    protected String restoreValue(final IWRTemplateProjectParameter parameter) {
        final IDialogSettings settings = getDialogSettingsForValues();
        if (settings != null) {
            final String slot = getSlot(parameter);
            if (slot != null) {
                return settings.get(slot);
            }
        }
        return null;
    }

    private IDialogSettings getDialogSettingsForValues() {
        IDialogSettings ds = UIProjectBuildPlugin.getDefault().getDialogSettings();
        IDialogSettings section = ds.getSection(SAMPLE_WIZARD_COMMAND_PARAM_VALUES);
        if (section != null) {
            return section;
        }
        // The section is created on first use, so this never returns null.
        return ds.addNewSection(SAMPLE_WIZARD_COMMAND_PARAM_VALUES);
    }

    /*
     * Returns the settings key for a parameter; defaults to the template
     * location combined with the parameter name.
     */
    private String getSlot(final IWRTemplateProjectParameter parameter) {
        String slot = parameter.getPersistenceSlot();
        if (slot == null) {
            IWRTemplateProject template = ((WRSampleProjectWizard) getWizard()).getTemplate();
            if (template != null) {
                // Without an explicit slot the key is the template location, a dot and the
                // parameter name, so equal names in different samples are kept apart. Without a
                // template no slot exists and nothing is stored or restored.
                slot = template.getLocation().toString() + '.' + parameter.getName();
            }
        }
        return slot;
    }
}
