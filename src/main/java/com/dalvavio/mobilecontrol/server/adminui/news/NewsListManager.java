/*
 * A view-scoped bean that loads the message list once when the view is created and serves it to
 * the news page. getNews and canNavigate both redirect to the index page unless the session
 * reports an MTA working in its MTA account, but they still return their normal result.
 */
package com.dalvavio.mobilecontrol.server.adminui.news;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.sophosmessage.DalvavioMessage;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.sophosmessage.DalvavioMessageService;

import java.io.Serializable;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

@Named("newsListManager")
@ViewScoped
public class NewsListManager implements Serializable {

    private static final long serialVersionUID = -4348662065322310554L;

    @Inject
    private SessionInformation sessionInformation;

    @Inject
    private DalvavioMessageService messageService;

    protected List<DalvavioMessage> messages;

    @PostConstruct
    public void init(){
        // Later calls to getNews return this field without asking the service again.
        messages = messageService.list();
    }

    public List<DalvavioMessage> getNews(){
        if (!sessionInformation.isMtaWorkingInMtaAccount()) {
            Utilities.navigateToPage("/content/index.xhtml");
        }
        return messages;
    }

    public boolean canNavigate() {
        if (!sessionInformation.isMtaWorkingInMtaAccount()) {
            Utilities.navigateToPage("/content/index.xhtml");
        }
        // Any redirect happens as a side effect above, so the result is true in both cases.
        return true;
    }


    public boolean isDalvavioMessagesAvailable() {
        // This relies on init having run and the service having returned a non-null list.
        return !messages.isEmpty();
    }
}
