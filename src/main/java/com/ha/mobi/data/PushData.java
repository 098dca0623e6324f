/*
 * Serializable holder of a push's mode, game name and index, title and contents.
 */
package com.ha.mobi.data;

import java.io.Serializable;

public class PushData implements Serializable {
    private static final long serialVersionUID = 1L;
    public String mode;
    public String gameName;
    public String gameIdx;
    public String title;
    public String contents;

}
