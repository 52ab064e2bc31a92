package com.dalvavio.mobilecontrol.server.worker.windowsappnotify.mpns;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MPNSNotificationTest {

    @Test
    void toastIsWrittenAsWpToastElement() throws Exception {
        MPNSToastNotification toast = new MPNSToastNotification();
        toast.setTitle("Sync");
        toast.setSubtitle("Please sync");
        toast.setParameter("/Main.xaml?sync=1");
        MPNSNotification notification = new MPNSNotification();
        notification.setMpnsToastNotification(toast);

        String xml = notification.toXml();

        assertTrue(xml.replaceAll("\\s", "").contains(
                "<wp:Toast><wp:Text1>Sync</wp:Text1><wp:Text2>Pleasesync</wp:Text2><wp:Param>/Main.xaml?sync=1</wp:Param></wp:Toast>"), xml);
    }
}
