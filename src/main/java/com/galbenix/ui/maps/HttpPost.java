/*
 * Abstract description of a download request: URL, headers, an optional params string and a target
 * file, with subclasses supplying the URL, file-name pattern and getLoadedObject. getFileName is
 * the pattern followed by the uuid. getOutputStream points file at that name plus ".temp" in the
 * AuxStorage directory before opening the stream.
 */
package com.galbenix.ui.maps;

import android.content.Context;

import com.galbenix.delivery.service.AuxStorage;

import java.io.File;
import java.io.OutputStream;

import org.apache.http.message.HeaderGroup;

public abstract class HttpPost<T> {

    private String url;
    private File file;
    private HeaderGroup headers;
    private String params;
    private String propertyUuid;
    private String patternFileName;

    public HttpPost(String uuid){

        if(uuid == null){
            // A null uuid becomes empty, so getFileName adds nothing after the pattern.
            propertyUuid = "";
        }else{
            propertyUuid = uuid;
        }

        headers = new HeaderGroup();
        params = null;
    }

    public String getUrl() {
        return url;
    }

    protected void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        // If setPatternFileName was never called, Java string concatenation puts "null" at the
        // front.
        return patternFileName+ propertyUuid;
    }

    protected void setPatternFileName(String pattern) {
        this.patternFileName = pattern;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File directory, String nameFile) {
        this.file = new File(directory, nameFile);
    }

    public HeaderGroup getHeaders() {
        return headers;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getParams() {
        return params;
    }

    public OutputStream getOutputStream(Context context) {
        File baseDirectory = AuxStorage.getStorageDirectory(context);
        // Replaces file, so getFile afterwards returns this temporary path.
        setFile(baseDirectory, getFileName() + ".temp");
        return AuxStorage.getOutputStream(context, getFile());
    }

    public String getPropertyUuid() {
        return propertyUuid;
    }

    public abstract T getLoadedObject(Context context);
}
