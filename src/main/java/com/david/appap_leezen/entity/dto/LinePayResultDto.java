/*
 * Result with a code and message, an info object and a string-keyed errorDetailMap. The info
 * object and the map start null.
 */
package com.david.appap_leezen.entity.dto;

import java.util.HashMap;

public class LinePayResultDto {
    public String returnCode = "";
    public String returnMessage = "";
    public LineResultInfoDto info;
    public HashMap<String, String> errorDetailMap;
}
