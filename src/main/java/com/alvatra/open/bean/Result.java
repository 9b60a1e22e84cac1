/*
 * Minimal holder for the res and msg strings alone.
 */
package com.alvatra.open.bean;

import java.io.Serializable;

public class Result implements Serializable {
    public String res;
    public String msg;
}
