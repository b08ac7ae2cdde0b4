package com.galbenix.ui.maps;

import android.content.Context;

import com.galbenix.client.GalbenixStorageImpl;
import com.galbenix.delivery.service.AuxStorage;
import com.galbenix.model.PropertyMap;

import org.apache.http.message.BasicHeader;
import org.apache.http.message.HeaderGroup;

import java.io.File;

/**
 * The Class PropertyMapHttpPost.
 */
public class PropertyMapHttpPost extends HttpPost<PropertyMap> {
  
  /** The pattern file name. */
  public static String PATTERN_FILE_NAME = "PropertyMap";
  
  /**
   * Instantiates a new property map http post.
   *
   * @param propertyUuid the property uuid
   */
  public PropertyMapHttpPost(String propertyUuid) {
    super(propertyUuid);
    // The property is sent as the "Smpk-PropertyUUID" header, read through getPropertyUuid after
    // super has received the uuid.
    HeaderGroup headers = getHeaders();
    headers.addHeader(new BasicHeader("Smpk-PropertyUUID", getPropertyUuid()));
    setUrl("GetMapForProperty.aspx");
    setParams("version=0");
    setPatternFileName(PATTERN_FILE_NAME);
  }
  
  /* (non-Javadoc)
   * @see com.galbenix.ui.maps.HttpPost#getLoadedObject(android.content.Context)
   */
  @Override
  public PropertyMap getLoadedObject(Context context) {
    // The result comes from local storage, keyed by the same property uuid sent in the request
    // header: the download kept as <storage>/PropertyMap<uuid>.data becomes that stored file.
    new File(AuxStorage.getStorageDirectory(context), getFileName() + ".data").renameTo(context.getFileStreamPath(
        GalbenixStorageImpl.DBType.PROPERTY_MAPS.filename.replace("?", getPropertyUuid())));
    return GalbenixStorageImpl.getPropertyMap(context, getPropertyUuid());
  }

}
