package com.dalvavio.mobilecontrol.server.adminui.util;

import java.io.Serializable;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

import org.primefaces.component.tabview.Tab;
import org.primefaces.component.tabview.TabView;

/**
 * <p>This class is intended to calculate the index for the rendered tabs for primefaces.</p>
 *
 * <p><b>Let's assume the following tabs exist:</b></p>
 *
 * <pre>
 * &lt;p:tabView id="tabView"&gt;
 * ...
 * &lt;p:tab rendered="#{bean.tabIsRendered}"/&gt;
 * &lt;p:tab/&gt;
 * &lt;p:tab/&gt;
 * &lt;p:tab/&gt;
 * &lt;p:tab rendered="#{bean.tabIsRendered}"/&gt;
 * ...
 * &lt;/p:tabView&gt;
 * </pre>
 *
 * The tabs are bound to an enum implementing {@link TabCalculatorEnum}, in the same order as the tabs.
 *
 * <pre>
 * TabCalculator tabCalculator = new TabCalculator&lt;Tab&gt;("tabViewid", Tab.class);
 * </pre>
 *
 */
public class TabCalculator<T extends Enum<T> & TabCalculator.TabCalculatorEnum> implements Serializable
{
	private static final long serialVersionUID = -8537694877227086566L;

	/**
	 * Interface every Enum must have, which stores the strings of the JSF ids of each tab.
	 */
	public interface TabCalculatorEnum
	{
		public String getUrlParam();

		public String getViewId();

		default String buildUrlToTab()
		{
			StringBuilder url = new StringBuilder();
			// For example view id "/settings.xhtml" and param "general" give
			// "/admin/settings.xhtml?faces-redirect=true&tab=general".
			url.append( "/admin" );
			url.append( getViewId() );
			url.append( "?faces-redirect=true&" );
			url.append( "tab=" );
			url.append( getUrlParam() );
			return url.toString();
		}
	}

	private Class<T> enumClazz;

	/**
	 * jsf id of the TabView
	 */
	private String tabViewId;

	/**
	 * Creates a new TabCalculator with the given tabViewId.
	 *
	 * @param tabViewId
	 * 		Id of the (<code>&lt;p:tabView id="tabViewid"&gt;</code>)
	 * @param enumClazz
	 * 		The {@link TabCalculatorEnum} enum
	 */
	public TabCalculator( String tabViewId, Class<T> enumClazz )
	{
		this.tabViewId = tabViewId;
		this.enumClazz = enumClazz;
	}

	/**
	 * This method returns the index of the rendered tab which should be open. The calculation is done based on request
	 * parameter "tab".
	 *
	 * For the above example, requesting the second tab gives index 0 if the first tab is not rendered, because
	 * tabs before it which are not rendered are not counted. If the requested tab is not rendered, 0 is returned.
	 *
	 * @return the calculated index for the current standard selected tab
	 */
	public int getActiveTabIndex()
	{
		FacesContext fc = FacesContext.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest) fc.getExternalContext().getRequest();
		String param = request.getParameter( "tab" );

		if( param == null )
		{
			return 0;
		}

		TabView tabView = (TabView) fc.getViewRoot().findComponent( tabViewId );

		if( tabView == null )
		{
			throw new IllegalStateException( "Couldn't find TabView in SystemSettings. Maybe the id of TabView changed." );
		}

		// Enum ordinals are used as tab positions, so the enum must list exactly one constant per
		// tab, in page order.
		if( countTabs( tabView ) != enumClazz.getEnumConstants().length )
		{
			throw new IllegalStateException( "Childcount of tabview does not equal enum count. Probably a tab was added or has been removed" );
		}

		T tabToOpen = findTabByName( param );

		if( tabToOpen == null )
		{
			return 0;
		}

		// Starts at the position among all tabs and is decreased once for each hidden tab before
		// it.
		int indexOfTabToOpen = tabToOpen.ordinal();

		for( T currentTab : enumClazz.getEnumConstants() )
		{
			// Each tab's JSF id must be the TabView id, a colon and the enum's URL parameter.
			StringBuilder tabUiName = new StringBuilder( tabViewId );
			tabUiName.append( ":" );
			tabUiName.append( currentTab.getUrlParam() );

			Tab tabComponent = tabView.findTab( tabUiName.toString() );

			if( tabComponent == null )
			{
				throw new IllegalArgumentException( "Unkown tab. Maybe tab id has changed" );
			}

			// Example: tab ordinal 3 with tabs 0 and 2 hidden gives index 1, since only rendered
			// tabs are counted.
			if( currentTab.ordinal() < tabToOpen.ordinal() && !tabComponent.isRendered() )
			{
				indexOfTabToOpen--;
			}
			else
			{
				if( currentTab.ordinal() == tabToOpen.ordinal() && !tabComponent.isRendered() )
				{
					// A requested tab that is hidden falls back to the first rendered tab.
					return 0;
				}
			}
		}
		return indexOfTabToOpen;
	}

	int countTabs( TabView tabView )
	{
		int count = 0;
		for( UIComponent comp : tabView.getChildren() )
		{
			if( comp instanceof Tab )
			{
				count++;
			}
		}
		return count;
	}

	private T findTabByName( String tabToOpen )
	{
		for( T tab : enumClazz.getEnumConstants() )
		{
			if( tab.getUrlParam().equals( tabToOpen ) )
			{
				return tab;
			}
		}
		return null;
	}
}
