/*
 * Translates a product-type number, given as its decimal string, into a readable Windows edition
 * name through a fixed lookup table. The table is filled once in a static initializer and is then
 * only read by getFriendlyName. That method passes null and empty input through unchanged and
 * wraps unmatched values in an "Unknown (...)" label.
 */
package com.dalvavio.mobilecontrol.server.commons.winphonemdm;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps numeric Windows product types to friendly edition names.
 */
public class WindowsEditionMapping
{
	/**
	 * Private so the class is used only through its static lookup; no instance holds any state.
	 */
	private WindowsEditionMapping(){}


	/**
	 * Keys are decimal strings, because String.valueOf on an int renders the hex literals below in
	 * base ten: 0x0000001B is stored as "27", so a caller passing "0x1B" or "1B" gets the unknown
	 * fallback instead.
	 */
	private final static Map<String,String> mapping = new HashMap<>();
	static {
		// Each put pairs one product-type number with a name. Several numbers share a name: 0x42,
		// 0x43, 0x44, 0x45 and 0x47 all give "Not supported". Only keys must be distinct, and a
		// repeated key would keep the later value.
		mapping.put(String.valueOf(0x00000006), "Business");
		mapping.put(String.valueOf(0x00000010), "Business N");
		mapping.put(String.valueOf(0x00000012), "HPC Edition");
		mapping.put(String.valueOf(0x00000040), "Server Hyper Core V");
		// 0x00000065 is stored as "101", so getFriendlyName("101") returns "Windows 10 Home".
		mapping.put(String.valueOf(0x00000065), "Windows 10 Home");
		mapping.put(String.valueOf(0x00000063), "Windows 10 Home China");
		mapping.put(String.valueOf(0x00000062), "Windows 10 Home N");
		mapping.put(String.valueOf(0x00000064), "Windows 10 Home Single Language");
		mapping.put(String.valueOf(0x00000050), "Server Datacenter (evaluation installation)");
		mapping.put(String.valueOf(0x00000008), "Server Datacenter (full installation)");
		// 0x0000000C is stored as "12"; hex letters never appear in the keys.
		mapping.put(String.valueOf(0x0000000C), "Server Datacenter (core installation)");
		mapping.put(String.valueOf(0x00000027), "Server Datacenter without Hyper-V (core installation)");
		mapping.put(String.valueOf(0x00000025), "Server Datacenter without Hyper-V (full installation)");
		mapping.put(String.valueOf(0x00000079), "Windows 10 Education");
		mapping.put(String.valueOf(0x0000007A), "Windows 10 Education N");
		mapping.put(String.valueOf(0x000000B2), "Windows 10 S");
		mapping.put(String.valueOf(0x00000004), "Windows 10 Enterprise");
		// The literal has nine hex digits, but the extra leading zero changes nothing: its value
		// is 70, stored as "70".
		mapping.put(String.valueOf(0x000000046), "Windows 10 Enterprise E");
		mapping.put(String.valueOf(0x00000048), "Windows 10 Enterprise Evaluation");
		mapping.put(String.valueOf(0x0000001B), "Windows 10 Enterprise N");
		mapping.put(String.valueOf(0x00000054), "Windows 10 Enterprise N Evaluation");
		mapping.put(String.valueOf(0x0000007D), "Windows 10 Enterprise 2015 LTSB");
		mapping.put(String.valueOf(0x00000081), "Windows 10 Enterprise 2015 LTSB Evaluation");
		mapping.put(String.valueOf(0x0000007E), "Windows 10 Enterprise 2015 LTSB N");
		mapping.put(String.valueOf(0x00000082), "Windows 10 Enterprise 2015 LTSB N Evaluation");
		mapping.put(String.valueOf(0x0000000A), "Server Enterprise (full installation)");
		mapping.put(String.valueOf(0x0000000E), "Server Enterprise (core installation)");
		mapping.put(String.valueOf(0x00000029), "Server Enterprise without Hyper-V (core installation)");
		mapping.put(String.valueOf(0x0000000F), "Server Enterprise for Itanium-based Systems");
		mapping.put(String.valueOf(0x00000026), "Server Enterprise without Hyper-V (full installation)");
		mapping.put(String.valueOf(0x0000003C), "Windows Essential Server Solution Additional");
		mapping.put(String.valueOf(0x0000003E), "Windows Essential Server Solution Additional SVC");
		mapping.put(String.valueOf(0x0000003B), "Windows Essential Server Solution Management");
		mapping.put(String.valueOf(0x0000003D), "Windows Essential Server Solution Management SVC");
		mapping.put(String.valueOf(0x00000002), "Home Basic");
		mapping.put(String.valueOf(0x00000043), "Not supported");
		mapping.put(String.valueOf(0x00000005), "Home Basic N");
		mapping.put(String.valueOf(0x00000003), "Home Premium");
		mapping.put(String.valueOf(0x00000044), "Not supported");
		mapping.put(String.valueOf(0x0000001A), "Home Premium N");
		mapping.put(String.valueOf(0x00000022), "Windows Home Server 2011");
		mapping.put(String.valueOf(0x00000013), "Windows Storage Server 2008 R2 Essentials");
		mapping.put(String.valueOf(0x0000002A), "Microsoft Hyper-V Server");
		mapping.put(String.valueOf(0x0000001E), "Windows Essential Business Server Management Server");
		mapping.put(String.valueOf(0x00000020), "Windows Essential Business Server Messaging Server");
		mapping.put(String.valueOf(0x0000001F), "Windows Essential Business Server Security Server");
		mapping.put(String.valueOf(0x00000068), "Windows 10 Mobile");
		mapping.put(String.valueOf(0x00000085), "Windows 10 Mobile Enterprise");
		mapping.put(String.valueOf(0x0000004D), "Windows MultiPoint Server Premium (full installation)");
		mapping.put(String.valueOf(0x0000004C), "Windows MultiPoint Server Standard (full installation)");
		// 0x00000030 becomes "48", so a device reporting 48 is shown as "Windows 10 Pro".
		mapping.put(String.valueOf(0x00000030), "Windows 10 Pro");
		mapping.put(String.valueOf(0x00000045), "Not supported");
		mapping.put(String.valueOf(0x00000031), "Windows 10 Pro N");
		mapping.put(String.valueOf(0x00000067), "Professional with Media Center");
		mapping.put(String.valueOf(0x00000032), "Windows Small Business Server 2011 Essentials");
		// 0x36 and 0x37 ("54" and "55") both yield "Server For SB Solutions EM", so the returned
		// name alone does not show which of the two was reported.
		mapping.put(String.valueOf(0x00000036), "Server For SB Solutions EM");
		mapping.put(String.valueOf(0x00000033), "Server For SB Solutions");
		mapping.put(String.valueOf(0x00000037), "Server For SB Solutions EM");
		mapping.put(String.valueOf(0x00000018), "Windows Server 2008 for Windows Essential Server Solutions");
		mapping.put(String.valueOf(0x00000023), "Windows Server 2008 without Hyper-V for Windows Essential Server Solutions");
		mapping.put(String.valueOf(0x00000021), "Server Foundation");
		mapping.put(String.valueOf(0x00000009), "Windows Small Business Server");
		mapping.put(String.valueOf(0x00000019), "Small Business Server Premium");
		mapping.put(String.valueOf(0x0000003F), "Small Business Server Premium (core installation)");
		mapping.put(String.valueOf(0x00000038), "Windows MultiPoint Server");
		mapping.put(String.valueOf(0x0000004F), "Server Standard (evaluation installation)");
		mapping.put(String.valueOf(0x00000007), "Server Standard");
		mapping.put(String.valueOf(0x0000000D), "Server Standard (core installation)");
		mapping.put(String.valueOf(0x00000028), "Server Standard without Hyper-V (core installation)");
		mapping.put(String.valueOf(0x00000024), "Server Standard without Hyper-V");
		mapping.put(String.valueOf(0x00000034), "Server Solutions Premium");
		mapping.put(String.valueOf(0x00000035), "Server Solutions Premium (core installation)");
		mapping.put(String.valueOf(0x0000000B), "Starter");
		mapping.put(String.valueOf(0x00000042), "Not supported");
		mapping.put(String.valueOf(0x0000002F), "Starter N");
		mapping.put(String.valueOf(0x00000017), "Storage Server Enterprise");
		mapping.put(String.valueOf(0x0000002E), "Storage Server Enterprise (core installation)");
		mapping.put(String.valueOf(0x00000014), "Storage Server Express");
		mapping.put(String.valueOf(0x0000002B), "Storage Server Express (core installation)");
		mapping.put(String.valueOf(0x00000060), "Storage Server Standard (evaluation installation)");
		mapping.put(String.valueOf(0x00000015), "Storage Server Standard");
		mapping.put(String.valueOf(0x0000002C), "Storage Server Standard (core installation)");
		mapping.put(String.valueOf(0x0000005F), "Storage Server Workgroup (evaluation installation)");
		mapping.put(String.valueOf(0x00000016), "Storage Server Workgroup");
		mapping.put(String.valueOf(0x0000002D), "Storage Server Workgroup (core installation)");
		mapping.put(String.valueOf(0x00000001), "Ultimate");
		mapping.put(String.valueOf(0x00000047), "Not supported");
		mapping.put(String.valueOf(0x0000001C), "Ultimate N");
		// Zero is a real key, so "0" returns "An unknown product", which differs from the "Unknown
		// (...)" text produced for values missing from the table.
		mapping.put(String.valueOf(0x00000000), "An unknown product");
		mapping.put(String.valueOf(0x00000011), "Web Server (full installation)");
		mapping.put(String.valueOf(0x0000001D), "Web Server (core installation)");
	}

	/**
	 * Gets the friendly name
	 * @param value The value.
	 * @return The friendly name based on the provided numeric value.
	 */
	public static String getFriendlyName(String value)
	{
		// Null passes through as null rather than becoming "Unknown (null)".
		if(value == null) return null;
		// An empty string returns empty, so a missing value shows as blank instead of "Unknown
		// ()".
		if(value.isEmpty()) return "";
		// Lookup is an exact string match: "048" or " 48" miss the "48" key and fall through to
		// the unknown label.
		String ret = mapping.get(value);
		if(ret != null) return ret;
		// For example, "999" returns "Unknown (999)", which keeps the raw value visible.
		return "Unknown (" + value + ")";
	}
}
