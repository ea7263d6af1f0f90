/*
 * Plain holder for one system message's fields, all kept as strings, including the click count and
 * the read state. Every getter returns the stored value unchanged, and toString lists the fields
 * in a fixed order.
 */
package com.lordenex.driver;

public class SysMsg
{

	private String Result;
	private String Title;
	private String From;
	private String Msg;
	private String MsgDate;
	private String Clicks;
	private String ID;
	

	private String Read;
	

	public String getResult()
	{
		return Result;
	}
	public void setResult(String result ) 
	{
		this.Result = result;
	}
    
    public String getTitle()
	{
		return Title;
	}
	public void setTitle(String title ) 
	{
		this.Title = title;
	}
	
	    
    public String getFrom()
	{
		return From;
	}
	public void setFrom(String from) 
	{
		this.From = from;
	}
	
	public String getMsg()
	{
		return Msg;
	}
	public void setMsg(String msg) 
	{
		this.Msg = msg;
	}
	
	public String getMsgDate()
	{
		return MsgDate;
	}
	public void setMsgDate(String msgdate) 
	{
		this.MsgDate = msgdate;
	}
	
	public String getClicks()
	{
		return Clicks;
	}
	public void setClicks(String clicks) 
	{
		this.Clicks = clicks;
	}
	
	public String getID()
	{
		return ID;
	}
	public void setID(String id) 
	{
		this.ID = id;
	}
	

   public String getRead()
	{
		return Read;
	}
	public void setRead(String read) 
	{
		this.Read = read;
	}
   

	@Override  
    public String toString()   
    {  
        // Produces comma-separated name=value pairs in declaration order, e.g.
        // Result=1,Title=Hi,...,Read=0. Unset fields appear as the word null, and values that
        // contain commas are not escaped.
        return 
    	"Result="+Result+","+
    	"Title="+Title+","+
    	"From="+From+","+
    	"Msg="+Msg+","+    	
    	"MsgDate="+MsgDate+","+    	
    	"Clicks="+Clicks+","+    	
    	"ID="+ID+","+
    	"Read="+Read;
    }  
	
}
