package com.prireRel.database;

import android.content.Context;

import communication.Device;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One saved screenshot as a database entry: its kind, comment, campaign names, creation date and
 * the devices shown.
 */
public class TableScreenshot {

	//a screen shot can either be a graph in live mode/campaigns mode or values in live mode
	public static int GRAPH_LIVE = 0;
	/**
	 * Type codes; getType maps each to its label, and any code other than GRAPH_LIVE or
	 * VALUES_LIVE reads as the graph(campaign) label.
	 */
	public static int VALUES_LIVE = 1;
	public static int GRAPH_CAMPAIGN =2;
	public static String VALUES_LIVE_V = "values(live)";
	public static String GRAPH_CAMPAIGN_V = "graph(campaign)";
	public static String GRAPH_LIVE_V = "graph(live)";
	//screenshot's serial number
	private String serialNumber;
	//screenshot's comment
	private String comment;
	//names of the campaigns shown in the screenshot, joined with "-"
	private String prec_name;
	//screenshot's ble name
    private String bluetoothName;
    //screenshot's date
    public Date date;
    //format for dates yyyy/MM/dd kk:mm
    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd kk:mm");

    //screenshot's image store path
	private String imagepath;
	//screenshot's type
	public int type;

	//list of active devices
	List<Device> activeDevices = new ArrayList<Device>();
	
	
	private Context mcontext;

	  

	/**
	 * Default constructor for a data base entry;
	 */
	public TableScreenshot (){}

	//GETTER SETTER
    public TableScreenshot(Context context)
    {
        this.mcontext =context ;
    }
    public String getComment() {
        // The text getters return BDDManager.emptyField in place of null, while the setters store
        // whatever they are given, null included.
        return comment==null?BDDManager.emptyField:comment;
    }
    public void setComment(String comment) {
        this.comment = comment;
    }
    public String getImagepath() {
        return imagepath==null?BDDManager.emptyField:imagepath;
    }
    public void setImagepath(String imagepath) {
        this.imagepath = imagepath;
    }
    public String getPrecName() {
        return prec_name==null?BDDManager.emptyField:prec_name;
    }
    public void setPrecName(String prec_name) {
        this.prec_name= prec_name;
    }
    public String getSerialNumber() {
        return serialNumber==null?BDDManager.emptyField:serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getBluetoothName() {
    return bluetoothName==null?BDDManager.emptyField:bluetoothName;
}
    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    /**
     * Null for an entry built with the no-argument constructor until setDate is called, and
     * toString formats it without a null check.
     */
    public Date getDate() { return date; }
    public void setDate(Date date) {
        this.date = date;
    }


    public String getType() {if(type==GRAPH_LIVE )return GRAPH_LIVE_V ;  else if( type==VALUES_LIVE) return VALUES_LIVE_V ; else return GRAPH_CAMPAIGN_V ;}
    public int getIntType(){return type;}
    public void setType(int type)
    {

        this.type=type;
    }

    public List<Device> getActiveDevices() {
        return activeDevices;
    }

    public void setActiveDevices(List<Device> activeDevices) {
        this.activeDevices = activeDevices;
    }

    //END GET SET

    /**
     * constructor from the active devices, comment and date (the screen type is not stored)
     */
    public TableScreenshot (List<Device> activeDevices,int screenType,String comment,Date date,Context context)
    {


        this.comment=comment;
        this.date=date;
        this.activeDevices=activeDevices;

        mcontext=context;
    }

    /**
     * method to get a screenshot element ready to stored into the data base from the needed data
     */
    public static TableScreenshot generateScreenshotForDB(List<Device> _activeDevices,String comment, int screenshotType,List<TempCampaign> _selectedCampaigns,Context context)
    {

        // The date is the moment of creation, not the moment the screenshot was taken. Image path,
        // serial number and bluetooth name stay unset.
        Calendar cal = Calendar.getInstance();
        TableScreenshot screen = new TableScreenshot();
        screen.setType(screenshotType);
        screen.setComment(comment);
        screen.setDate(cal.getTime());
        // An empty selection is handled apart because substring(1) on an empty string would throw.
        if(_selectedCampaigns.isEmpty())
        {
            screen.setPrecName("");
        }
        else
        {
            String precname="";
            for(int z=0; z<_selectedCampaigns.size();z++)
            {
                // Each name is prefixed with "-", then the first character is dropped: campaigns A
                // and B give "-A-B", then "A-B".
                precname = precname+"-"+_selectedCampaigns.get(z).getmCampaignHeader().getCampaignName(context);
            }
            precname =precname.substring(1);
            screen.setPrecName(precname);
        }
        screen.setActiveDevices(_activeDevices);
        return  screen;
    }
    @Override
    public String toString(){
        // kk is the 1 to 24 hour field, so half past midnight prints as 24:30.
        return comment+" "+imagepath+ " "+serialNumber+ " " +bluetoothName+ " " + dateFormatter.format(date);
    }



}
