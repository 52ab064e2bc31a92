package com.dalvavio.mobilecontrol.server.adminui.util;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.primefaces.PrimeFaces;
import org.primefaces.event.FlowEvent;

/**
 * Base for wizard beans: computes the step to show and the state of the back, next and finish
 * buttons from the list returned by getSkipableSteps.
 */
public abstract class WizardControlBean implements Serializable
{

	private static final long serialVersionUID = -3856692703079713417L;

	@Inject
	private PrimeFaces primeFaces;

	/**
	 * Visible state of the wizard
	 */
	protected boolean wizardVisible;
	/**
	 * Visible state of the wizard back button
	 */
	protected boolean showWizardBack;
	/**
	 * Disable state of the wizard back button
	 */
	protected boolean disabledWizardBack;
	/**
	 * Visible state of the wizard next button
	 */
	protected boolean showWizardNext;
	/**
	 * Disable state of the wizard next button
	 */
	protected boolean disabledWizardNext;
	/**
	 * Visible state of the wizard finish button
	 */
	protected boolean showWizardFinish;
	/**
	 * Disable state of the wizard finish button
	 */
	protected boolean disabledWizardFinish;
	/**
	 * Active index of wizard
	 */
	protected int activeTabIndex;

	protected String currentStep;

	protected String currentFormId;

	/**
	 * Sets the current step to the first step of the wizard.
	 *
	 */
	public void init()
	{
		// Called twice to check for null and empty, so implementations are expected to return a
		// stable list.
		if( getSkipableSteps() != null && !getSkipableSteps().isEmpty() )
		{
			this.currentStep = getSkipableSteps().get( 0 ).getTabId();
		}
	}

	/**
	 * Called on every flow change to allow a custom step to be opened instead.
	 *
	 * @return The step to open instead, or null to continue with the default flow.
	 */
	protected abstract String handleCustomFlow( String oldStep, String nextStep, boolean moveForward );

	/**
	 * Multiple steps can be skipped via the wizard. All the steps of the wizard need
	 * to be defined here.
	 *
	 * @return All steps of the wizard
	 */
	protected abstract List<AbstractTab> getSkipableSteps();

	public abstract static class AbstractTab
	{
		private boolean skipable;
		private String tabId;
		private boolean selected;

		public AbstractTab( boolean skipable, String tabId, boolean selected )
		{
			this.skipable = skipable;
			this.tabId = tabId;
			this.selected = selected;
		}

		public boolean isSkipable()
		{
			return skipable;
		}

		public String getTabId()
		{
			return tabId;
		}

		public boolean isSelected()
		{
			return selected;
		}
	}

	public static class StaticTab extends AbstractTab
	{
		public StaticTab( String tabId )
		{
			super( false, tabId, true );
		}

		public StaticTab( TabCalculator.TabCalculatorEnum tabId )
		{
			super( false, tabId.getUrlParam(), true );
		}
	}

	/**
	 * Unlike StaticTab this is an inner class, so it can only be created from an instance of the
	 * wizard bean.
	 */
	public class SkipableTab extends AbstractTab
	{

		public SkipableTab( String tabId, boolean selected )
		{
			super( true, tabId, selected );
		}

		public SkipableTab( TabCalculator.TabCalculatorEnum tabId, boolean selected )
		{
			super( true, tabId.getUrlParam(), selected );
		}

	}

	/**
	 * Returns a list with each skipable step in string format.
	 *
	 * @return The tab ids of all steps.
	 */
	protected List<String> getSkipableStepsAsString()
	{
		return getSkipableSteps()
				.stream()
				.map( AbstractTab::getTabId )
				.collect( Collectors.toList() );
	}

	/**
	 * Returns the index position for the given step.
	 *
	 * @param step The given step.
	 * @return The index position or -1 if step doesn't exists in the skipableTabs.
	 */
	public int getIndexForStep( String step )
	{
		return getSkipableStepsAsString().indexOf( step );
	}

	/**
	 * This method will be called when a new step header has been clicked or the next/back button of the
	 * wizard was pressed, unless a custom step was opened.
	 *
	 * @param oldStep     The last opened step.
	 * @param newStep     The requested step.
	 * @param movefoward  True if a new step was opened with index higher than the oldStep.
	 */
	protected void afterHandleFlow( String oldStep, String newStep, boolean movefoward )
	{
	}

	/**
	 * This method control the handle flow of the wizard. If new steps will be added or removed only the skipableSteps
	 * list needs to maintained.
	 *
	 * @param event The flow event of the wizard.
	 *
	 * @return The next step to open.
	 */
	public String handleFlow( FlowEvent event )
	{
		final Optional<String> form = Utilities.findParentFormId( event.getSource() );
		if( form.isPresent() )
		{
			this.currentFormId = form.get();
		}

		String oldStep = event.getOldStep();
		String newStep = event.getNewStep();

		List<AbstractTab> skipableSteps = getSkipableSteps();
		List<String> steps = skipableSteps.stream().map( AbstractTab::getTabId ).collect( Collectors.toList() );

		// A step missing from the list has index -1, so moving to an unknown step counts as moving
		// back.
		boolean moveForward = steps.indexOf( newStep ) > steps.indexOf( oldStep );

		// The lists are reversed in place when moving back, so that "next" in getNextStep walks
		// toward the start; the order is restored afterwards (by handleBackButtonVisible in the
		// default path, here in the custom-step path), which means getSkipableSteps must return a
		// list that may be modified.
		reverseSteps( skipableSteps, steps, moveForward );

		String nextStep = getNextStep( skipableSteps, steps, newStep );

		setDisabledWizardBack( false );
		setDisabledWizardNext( false );
		setDisabledWizardFinish( false );

		// The buttons are enabled again before the custom hook runs, so the subclass may disable
		// them.
		String customStep = handleCustomFlow( oldStep, nextStep, moveForward );

		if( customStep != null )
		{
			// Restores forward order before the button helpers, which expect it, so they are
			// told not to reverse again.
			reverseSteps( skipableSteps, steps, moveForward );
			handleNextButtonVisible( skipableSteps, customStep, true );
			handleBackButtonVisible( steps, skipableSteps, customStep, true );
			this.activeTabIndex = steps.indexOf( customStep );
			return customStep;
		}
		else
		{
			handleBackButtonVisible( steps, skipableSteps, nextStep, moveForward );
			handleNextButtonVisible( skipableSteps, nextStep, moveForward );
			this.activeTabIndex = steps.indexOf( nextStep );
			// Not called when a custom step was taken, and currentStep is not updated in that case
			// either.
			afterHandleFlow( oldStep, newStep, moveForward );
		}
		this.currentStep = nextStep;
		return nextStep;
	}

	/**
	 * if the wizard moves back in the flow, reverse the list.
	 */
	void reverseSteps( List<AbstractTab> skipableSteps, List<String> allSteps, boolean moveForward )
	{
		if( !moveForward )
		{
			Collections.reverse( allSteps );
			Collections.reverse( skipableSteps );
		}
	}

	/**
	 * Updates the visibility of the back button for the given step.
	 *
	 * @param steps
	 * @param skipableSteps
	 * @param nextStep
	 * @param moveForward
	 */
	private void handleBackButtonVisible( List<String> steps, List<AbstractTab> skipableSteps, String nextStep, boolean moveForward )
	{
		// When moving back this is the second reversal in the default path, restoring the list to
		// forward order before looking for earlier tabs.
		reverseSteps( skipableSteps, steps, moveForward );

		if( steps.indexOf( nextStep ) == 0 )
		{
			showWizardBack = false;
		}
		else if( !hasTabBefore( skipableSteps, nextStep ) )
		{
			showWizardBack = false;
		}
		else
		{
			showWizardBack = true;
		}
	}

	/**
	 * Checks if a tab is enabled before the newStep.
	 *
	 * @param skipableSteps
	 * @param newStep
	 * @return True if a static or selected skipable tab exists before the newStep.
	 */
	private boolean hasTabBefore( List<AbstractTab> skipableSteps, String newStep )
	{
		boolean hasBackButton = false;

		for( AbstractTab skipableTab : skipableSteps )
		{
			if( skipableTab.getTabId().equals( newStep ) )
			{
				int currentIndex = skipableSteps.indexOf( skipableTab );

				// A static tab, or a selected skipable tab, before this one means there is
				// somewhere to go back to.
				for( int i = currentIndex - 1; i >= 0; i-- )
				{
					AbstractTab skipableTabBefore = skipableSteps.get( i );
					if( skipableTabBefore.isSkipable() && skipableTabBefore.isSelected()
							|| !skipableTabBefore.isSkipable() )
					{
						hasBackButton = true;
						break;
					}
				}
			}
		}
		return hasBackButton;
	}

	private String getNextStep( List<AbstractTab> skipableSteps, List<String> allSteps, String nextStep )
	{
		String stepResult = nextStep;
		for( AbstractTab tab : skipableSteps )
		{
			// Only an unselected skipable tab is passed over, moving to the next entry in the
			// current direction; several in a row are skipped because the loop carries on with the
			// new step. The last entry is returned even if unselected.
			if( tab.getTabId().equals( stepResult ) && !tab.isSelected() )
			{
				if( tab.isSkipable() )
				{
					int index = allSteps.indexOf( stepResult );
					if( index + 1 < allSteps.size() )
					{
						stepResult = allSteps.get( index + 1 );
					}
				}
			}
		}
		return stepResult;
	}

	private void handleNextButtonVisible( List<AbstractTab> steps, String nextStep, boolean movefoward )
	{
		boolean hasTabAfter = false;

		for( AbstractTab skipableTab : steps )
		{
			if( skipableTab.getTabId().equals( nextStep ) )
			{
				// Being last only counts while moving forward.
				boolean isLastTab = steps.indexOf( skipableTab ) == ( steps.size() - 1 ) && movefoward;
				if( isLastTab || !skipableTab.isSkipable() )
				{
					if( isLastTab )
					{
						hasTabAfter = false;
					}
					else if( !skipableTab.isSkipable() )
					{
						// A static tab that is not the last always offers Next.
						hasTabAfter = true;
					}

					break;
				}

				hasTabAfter = checkTabSelectedAfter( steps, hasTabAfter, skipableTab );
			}
		}

		showWizardNext = hasTabAfter;
		showWizardFinish = !hasTabAfter;
	}

	private boolean checkTabSelectedAfter( List<AbstractTab> steps, boolean hasTabAfter, AbstractTab skipableTab )
	{
		for( int i = steps.indexOf( skipableTab ) + 1; i < steps.size(); i++ )
		{
			AbstractTab tabAfter = steps.get( i );
			if( tabAfter.isSelected() )
			{
				hasTabAfter = true;
				break;
			}
		}

		return hasTabAfter;
	}

	protected void loadStep( final String widgetVar, final String step )
	{
		setCurrentStep( step );
		final StringBuilder statement = new StringBuilder();
		statement.append( "PF('" );
		statement.append( widgetVar );
		statement.append( "').loadStep(PF('" );
		statement.append( widgetVar );
		statement.append( "').cfg.steps[" );
		statement.append( getIndexForStep( step ) );
		statement.append( "], true);" );
		// The step is located by its index in getSkipableSteps, which must therefore match the
		// order of the wizard's steps on the page.
		primeFaces.executeScript( statement.toString() );
	}

	public boolean isShowWizardBack()
	{
		return showWizardBack;
	}

	public void setShowWizardBack( boolean showWizardBack )
	{
		this.showWizardBack = showWizardBack;
	}

	public boolean isShowWizardNext()
	{
		return showWizardNext;
	}

	public void setShowWizardNext( boolean showWizardNext )
	{
		this.showWizardNext = showWizardNext;
	}

	public boolean isShowWizardFinish()
	{
		return showWizardFinish;
	}

	public void setShowWizardFinish( boolean showWizardFinish )
	{
		this.showWizardFinish = showWizardFinish;
	}

	public boolean isWizardVisible()
	{
		return wizardVisible;
	}

	public void setWizardVisible( boolean wizardVisible )
	{
		this.wizardVisible = wizardVisible;
		// Opening or closing the wizard always shows the Next button again, whatever state the
		// last flow left behind.
		this.showWizardNext = true;
	}

	public int getStepsActiveIndex()
	{
		return activeTabIndex;
	}

	public boolean passedStep( long step )
	{
		return activeTabIndex > step;
	}

	public boolean isDisabledWizardBack()
	{
		return disabledWizardBack;
	}

	public void setDisabledWizardBack( boolean disabledWizardBack )
	{
		this.disabledWizardBack = disabledWizardBack;
	}

	public boolean isDisabledWizardNext()
	{
		return disabledWizardNext;
	}

	public void setDisabledWizardNext( boolean disabledWizardNext )
	{
		this.disabledWizardNext = disabledWizardNext;
	}

	public boolean isDisabledWizardFinish()
	{
		return disabledWizardFinish;
	}

	public void setDisabledWizardFinish( boolean disabledWizardFinish )
	{
		this.disabledWizardFinish = disabledWizardFinish;
	}

	public String getCurrentStep()
	{
		return currentStep;
	}

	public void setCurrentStep( String currentStep )
	{
		this.currentStep = currentStep;
		// An unknown step gives an index of -1.
		this.activeTabIndex = getIndexForStep( currentStep );
	}

}
