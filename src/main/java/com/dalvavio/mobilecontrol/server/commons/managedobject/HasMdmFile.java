/*
 * Lets an object expose and replace its attached MdmFile.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject;

import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;

public interface HasMdmFile {

    MdmFile getMdmFile();

    void setMdmFile(MdmFile mdmFile);

}
