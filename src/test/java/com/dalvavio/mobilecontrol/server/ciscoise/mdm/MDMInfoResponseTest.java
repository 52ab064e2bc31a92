package com.dalvavio.mobilecontrol.server.ciscoise.mdm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalvavio.mobilecontrol.server.commons.xml.SafePersister;

import java.io.StringWriter;

import org.junit.jupiter.api.Test;

class MDMInfoResponseTest {

    @Test
    void writesTheMdmInfoElements() throws Exception {
        MDMInfoResponse info = new MDMInfoResponse("https://mdm.example.org/enroll", "/ciscoise", 500, "9.1", "2");

        StringWriter out = new StringWriter();
        new SafePersister().write(info, out);

        assertEquals("<ise_api><name>mdminfo</name><api_version>2</api_version><api_path>/ciscoise</api_path>"
                + "<redirect_url>https://mdm.example.org/enroll</redirect_url><query_max_size>500</query_max_size>"
                + "<product_version>9.1</product_version></ise_api>", out.toString().replaceAll(">\\s+<", "><"));
    }
}
