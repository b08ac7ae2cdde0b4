/*
 * Plain holder that ties a button uuid to a page uuid and a frame uuid, set through its accessors
 * with no further logic.
 */
package com.galbenix.model.dyncontent;

public class DynamicButtonFrameTarget
{
	private String buttonUuid;
	private String pageUuid;
	private String frameUuid;

	public void setButtonUuid(String buttonUuid)
	{
		this.buttonUuid = buttonUuid;
	}

	public String getPageUuid()
	{
		return pageUuid;
	}

	public void setPageUuid(String pageUuid)
	{
		this.pageUuid = pageUuid;
	}

	public String getFrameUuid()
	{
		return frameUuid;
	}

	public void setFrameUuid(String frameUuid)
	{
		this.frameUuid = frameUuid;
	}

}
