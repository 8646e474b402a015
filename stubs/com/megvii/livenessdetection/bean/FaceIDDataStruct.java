/* Stand-in for the liveness SDK's (Megvii) check data: the delta string and the best images. */
package com.megvii.livenessdetection.bean;

import java.util.HashMap;
import java.util.Map;

public class FaceIDDataStruct {
    public String delta;
    public Map<String, byte[]> images = new HashMap<>();
}
