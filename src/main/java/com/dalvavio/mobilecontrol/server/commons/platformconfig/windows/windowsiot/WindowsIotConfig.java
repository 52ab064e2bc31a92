package com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.windowsiot;

import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.WindowsConfig;
import com.dalvavio.mobilecontrol.server.commons.xml.SafePersister;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;

import javax.xml.stream.XMLStreamException;

import org.apache.commons.io.IOUtils;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Class for holding the Windows IOT Config
 */
@Root(name="WindowsIotPolicy", strict = false)
public class WindowsIotConfig extends WindowsConfig implements Serializable {

	private static final long serialVersionUID = -588192490777793692L;
	
	/**
	 * Parses the policy with the SafePersister, as the other Windows configs do; unknown elements
	 * are tolerated because the root is declared non-strict, and a DOCTYPE is refused.
	 */
	public static WindowsIotConfig fromXml(String data) throws XMLStreamException{
		
		Serializer serializer = new SafePersister();
		// Any parse or mapping failure is rethrown as XMLStreamException, so callers only handle
		// one checked exception type.
		try {
			rejectDoctype(data);
			return serializer.read(WindowsIotConfig.class, data);
		} catch (Exception e) {
			throw new XMLStreamException("could not read windows iot config policy object from xml", e);
		}
	}

	public static String toXml(WindowsIotConfig profile) throws IOException{
		
		StringWriter sw = new StringWriter();
		try{	
			Serializer s = new Persister();
			s.write(profile, sw);		
		}catch (Exception e){
			throw new IOException("could not write windows iot config policy object to xml", e);
		}
		finally{
			// Closing a StringWriter has no effect on its buffer, so the text is still readable
			// after the finally block.
			IOUtils.closeQuietly(sw);
		}
		
		return sw.toString();
	}
}
