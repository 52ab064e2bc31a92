package com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Alert;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Chal;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Data;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Get;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Item;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Meta;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Replace;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Status;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.SyncBody;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.SyncHdr;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.SyncML;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements.Target;
import com.dalvavio.mobilecontrol.server.commons.xml.SafePersister;

import java.io.StringWriter;

import org.junit.jupiter.api.Test;

/**
 * A device's OMA DM session start is read into the SyncML elements, and a server answer built with
 * ProtocolTools is written and read back.
 */
class SyncMLFormatTest {

    private static final String DEVICE_REQUEST =
            "<SyncML xmlns=\"SYNCML:SYNCML1.2\">"
            + "<SyncHdr><VerDTD>1.2</VerDTD><VerProto>DM/1.2</VerProto><SessionID>1</SessionID><MsgID>1</MsgID>"
            + "<Target><LocURI>https://mdm.example.com/EnrollmentServer/ManagementServer.svc</LocURI></Target>"
            + "<Source><LocURI>IMEI:358374050123456</LocURI></Source>"
            + "<Cred><Meta><Format xmlns=\"syncml:metinf\">b64</Format><Type xmlns=\"syncml:metinf\">syncml:auth-md5</Type></Meta>"
            + "<Data>ZGlnZXN0</Data></Cred></SyncHdr>"
            + "<SyncBody>"
            + "<Alert><CmdID>2</CmdID><Data>1201</Data></Alert>"
            + "<Alert><CmdID>3</CmdID><Data>1224</Data><Item><Meta><Type xmlns=\"syncml:metinf\">com.microsoft/MDM/LoginStatus</Type></Meta>"
            + "<Data>user</Data></Item></Alert>"
            + "<Replace><CmdID>4</CmdID><Item><Source><LocURI>./DevInfo/Man</LocURI></Source><Data>Contoso</Data></Item>"
            + "<Item><Source><LocURI>./DevInfo/Lang</LocURI></Source><Data>en-US</Data></Item></Replace>"
            + "<Final/></SyncBody></SyncML>";

    @Test
    void readsDeviceMessageAndWritesAnswer() throws Exception {
        final SafePersister persister = new SafePersister();
        final SyncML request = persister.read(SyncML.class, DEVICE_REQUEST);

        final SyncHdr hdr = request.getSyncHdr();
        assertEquals("1", hdr.getMsgID());
        assertEquals("IMEI:358374050123456", hdr.getSource().getLocURI());
        assertEquals("358374050123456", ProtocolTools.getImeiFromLocUri(hdr.getSource().getLocURI()));
        assertEquals("syncml:auth-md5", hdr.getCred().getMeta().getType());
        assertEquals("ZGlnZXN0", hdr.getCred().getData().getContent());

        final Alert init = ProtocolTools.getInitiationAlert(request.getSyncBody());
        assertNotNull(init);
        assertTrue(ProtocolTools.isClientTriggered(init));
        assertEquals("user", request.getSyncBody().getAlertList().get(1).getItems().get(0).getData().getContent());
        final Replace devInfo = ProtocolTools.getDevInfoReplace(request.getSyncBody());
        assertEquals(2, devInfo.getItems().size());
        assertEquals("./DevInfo/Lang", devInfo.getItems().get(1).getSource().getLocURI());
        assertTrue(request.getSyncBody().isFinal());

        // answer: header status with a challenge, alert status and a Get
        final SyncML response = new SyncML(new SyncHdr("1.2", "DM/1.2", hdr.getSessionId(), "1",
                ProtocolTools.targetFromSource(hdr.getSource()), ProtocolTools.sourceFromTarget(hdr.getTarget())),
                new SyncBody());
        final Status hdrStatus = new Status(1L);
        hdrStatus.setMsgRef(hdr.getMsgID());
        hdrStatus.setCmdRef("0");
        hdrStatus.setCmd("SyncHdr");
        hdrStatus.addTargetRef(hdr.getSource().getLocURI());
        final Meta chalMeta = new Meta();
        chalMeta.setType("syncml:auth-md5");
        chalMeta.setFormat("b64");
        chalMeta.setNextNonce("bm9uY2U=");
        hdrStatus.setChal(new Chal(chalMeta));
        hdrStatus.setData(new Data("407"));
        response.getSyncBody().addCommand(hdrStatus);
        response.getSyncBody().addCommand(ProtocolTools.createStatusForAlert(init, 2L, hdr.getMsgID(), 200));
        final Get get = new Get(3L);
        get.addItem(new Item(new Target("./DevDetail/SwV")));
        response.getSyncBody().addCommand(get);
        response.getSyncBody().setFinal(true);

        final StringWriter out = new StringWriter();
        persister.write(response, out);
        final String xml = out.toString();
        assertTrue(xml.startsWith("<SyncML xmlns=\"SYNCML:SYNCML1.2\">"), xml);
        assertTrue(xml.contains("<NextNonce xmlns=\"syncml:metinf\">bm9uY2U=</NextNonce>"), xml);
        assertTrue(xml.contains("<Target>") && xml.contains("<LocURI>IMEI:358374050123456</LocURI>"), xml);

        final SyncML reread = persister.read(SyncML.class, xml);
        assertEquals(3, reread.getSyncBody().getCommandCount());
        final Status rereadStatus = reread.getSyncBody().getStatusList().get(0);
        assertEquals("SyncHdr", rereadStatus.getCmd());
        assertEquals("407", rereadStatus.getData().getContent());
        assertEquals("bm9uY2U=", rereadStatus.getChal().getMeta().getNextNonce());
        assertEquals("Alert", reread.getSyncBody().getStatusList().get(1).getCmd());
        assertEquals("./DevDetail/SwV",
                ((Get) reread.getSyncBody().getCommandList().get(2)).getItems().get(0).getTarget().getLocURI());
        assertFalse(reread.getSyncBody().getAlertList().iterator().hasNext());
        assertTrue(reread.getSyncBody().isFinal());
    }
}
