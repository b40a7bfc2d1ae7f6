/*
 * A Processing sketch that draws a thermostat, two light dimmers and a fading message cloud, and
 * talks to devices over UDP multicast. setup reads ../manifest.xml for temperature units, Twitter
 * credentials and a local IP, opens a receiving and a sending UDP socket, then builds the widgets.
 * ReadConfigFile has to run first because the sockets and widgets use the values it loads. On each
 * frame, draw polls the configured account's latest status once per clock minute and parses it as
 * a command. It also resends the set point and dimmer values whenever they change or their
 * countdowns reach zero. The UDP library calls receive with thermostat readings, and alarm and
 * idle state changes are posted back as tweets.
 */
import hypermedia.net.UDP;

import java.text.SimpleDateFormat;
import java.util.Date;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;
import processing.xml.XMLElement;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.conf.ConfigurationBuilder;

public class HomeAutomation_GUI extends PApplet {

// Network related variables ********************************************
UDP udp;
UDP udpTx;
/**
 * Filled from the "ip" attribute in the config; an empty string makes setup fall back to the
 * multicast group address.
 */
String MyIpAddress;

String MULTICAST_IP = "224.0.0.1";
int LIGHT_PORT = 51000;
int THERMOSTAT_PORT_TX = 51001;
int THERMOSTAT_PORT_RX = 51002;

// Object related stuff ***************************************************
int NUM_OF_LIGHTS = 2;
/**
 * Its SetPoint, ADC values, temperature and state fields are read and written directly by draw,
 * SendThermSetPoint and receive.
 */
classThermostat Thermostat;
classLights Lights[];
classTwitterCloud Twitter;

// Website related stuff **************************************************
String TI_LINK = "http://www.chipmaker.example";
String PDE_LINK = "http://www.designhouse.example";
PImage PDEImg, TIImg;
int TI_IMG_X = 840, TI_IMG_Y = 573;
int PDE_IMG_X = 29, PDE_IMG_Y = 612;

// Config File related stuff
PFont f;  // Create a Font variable to hold the fonts that will be used
String TemperatureUnitsString;
boolean UpdateSetPointOkFlag;
String TwitterAcc[] = new String[5];

// Timing/Looping Control related variables
int PreviousSeconds, CurrentSeconds;
int PreviousMinutes, CurrentMinutes;

/**
 * One countdown per light, in seconds. When it reaches zero, draw resends the current dimmer value
 * even if it is unchanged, then resets it to MIN_SECONDS_LIGHTS_UPDATE.
 */
int SecondsPassedBeforeLightsUpdate[] = new int[NUM_OF_LIGHTS];
int SecondsPassedBeforeThermUpdate; 
int MIN_SECONDS_LIGHTS_UPDATE = 3;
int MIN_SECONDS_THERM_UPDATE = 3;



// Placement/Loc variables
int THERM_X_LOC = 63;
int THERM_Y_LOC = 47;

int LIGHT_X_LOC_START = 233;
int LIGHT_Y_LOC_START = 47;

int LIGHT_X_LOC_STEP = 369;
int LIGHT_Y_LOC_STEP = 0;

int CLOUD_X_LOC = 331;
int CLOUD_Y_LOC = 361;


public void setup() {
  size(952, 681);
  frameRate(45);
  smooth();

  ReadConfigFile();

  // Bound to the thermostat receive port and joined to the multicast group. listen(true) makes the
  // library call receive() for each incoming packet.
  udp = new UDP( this, THERMOSTAT_PORT_RX, MULTICAST_IP );
  udp.log( true );
  udp.listen( true );
  
  
  if (MyIpAddress.length() == 0)
    MyIpAddress = MULTICAST_IP;
   
  println("add:" + MyIpAddress);
  // Used for both the light and thermostat packets; each send names its own destination port.
  udpTx = new UDP( this, LIGHT_PORT, MyIpAddress );
  println(udp.isJoined());
  println(udp.isMulticast());
  
  f = loadFont("ComicSansMS-48.vlw");

  // Thermostat and Light initialization
  Thermostat = new classThermostat(THERM_X_LOC, THERM_Y_LOC);
  // The comparison is case-sensitive. Any other value keeps the Celsius default from
  // classThermistor. This has to happen before Thermostat.setup(), which picks the initial
  // temperature and set point by unit.
  if (TemperatureUnitsString.equals("C"))
    Thermostat.SetUnits(Thermostat.UNITS_C);
  else if (TemperatureUnitsString.equals("F"))  
    Thermostat.SetUnits(Thermostat.UNITS_F);    
  Thermostat.setup();
  SecondsPassedBeforeThermUpdate = MIN_SECONDS_THERM_UPDATE;
  
  Lights = new classLights[NUM_OF_LIGHTS];
  for (int i = 0; i < NUM_OF_LIGHTS; i++) {
    // Lights are spaced 369 pixels apart horizontally, so with two lights x is 233 and 602 and y
    // stays 47.
    Lights[i] = new classLights(LIGHT_X_LOC_START + (i * LIGHT_X_LOC_STEP), LIGHT_Y_LOC_START + (i * LIGHT_Y_LOC_STEP));
    Lights[i].setup();
    SecondsPassedBeforeLightsUpdate[i] = MIN_SECONDS_LIGHTS_UPDATE;    
  }  
  
  
  // TwitterAcc holds key, key secret, token, token secret and user name, in the order
  // ReadConfigFile stored them.
  Twitter = new classTwitterCloud(CLOUD_X_LOC, CLOUD_Y_LOC, TwitterAcc);
  Twitter.setup();

  // Logo Initialization
  PDEImg = loadImage("PDE_Logo.jpg");
  TIImg = loadImage("TI_Logo.jpg");

  // Initialize Timer
  PreviousSeconds = 0;
  CurrentSeconds = 0;

}


public void draw() {

  background(0x262626);
  Thermostat.draw();

  // Code to update and send parameters every 1 second
  CurrentSeconds = second();
  CurrentMinutes = minute();
  
  
  
  // PreviousMinutes starts at the int default 0, so the first poll happens on the first frame
  // unless the clock minute is 0.
  if (CurrentMinutes != PreviousMinutes) {
    PreviousMinutes = CurrentMinutes;
    String TweetMsg = Twitter.CheckForTwitterMessage();
    if ((TweetMsg != null)) {
      ParseIncomingMessage(TweetMsg);
    }
  }
  
  if (CurrentSeconds != PreviousSeconds) {
    PreviousSeconds = CurrentSeconds;
    // This flag lets a dragged set point be sent at most once per clock second, while dimmer
    // changes are sent on every frame they occur.
    UpdateSetPointOkFlag = true;
    for (int i = 0; i < NUM_OF_LIGHTS; i++)
      SecondsPassedBeforeLightsUpdate[i] = SecondsPassedBeforeLightsUpdate[i] - 1;
    SecondsPassedBeforeThermUpdate = SecondsPassedBeforeThermUpdate - 1;
  }

  // Send the values every second (if updated)
  if (((Thermostat.SetPointUpdated && UpdateSetPointOkFlag) || (SecondsPassedBeforeThermUpdate == 0))) {
    UpdateSetPointOkFlag = false;
    Thermostat.SetPointUpdated = false;
    // The packet content comes from the ADC fields that setSetPointAndLimits computed, not from
    // this argument.
    SendThermSetPoint(parseInt(Thermostat.SetPoint));
    SecondsPassedBeforeThermUpdate = MIN_SECONDS_THERM_UPDATE;
  }

  for (int i = 0; i < NUM_OF_LIGHTS; i++) {
    Lights[i].draw();
    // DimmerUpdated is raised by classLights.draw on any change, so this sends on the same frame
    // the change is drawn.
    if ((Lights[i].DimmerUpdated) || (SecondsPassedBeforeLightsUpdate[i] == 0)) {
      Lights[i].DimmerUpdated = false;
      SendLightData(i, Lights[i].Dimmer);
      SecondsPassedBeforeLightsUpdate[i] = MIN_SECONDS_LIGHTS_UPDATE;
    }
  }

  Twitter.draw();
  
  
  
  DrawLogos();

}


/**
 * Handles three text commands: "T,<value>" sets the set point, "L,<i>,<0|1>" switches a light, and
 * any text starting with "Status" posts a status tweet. Only matched commands produce a debug line
 * in the cloud.
 */
public void ParseIncomingMessage(String msg) {
  String debug = null;
  float Temperature;
  // Set point message: "T,<temperature>"
  if ((msg.length() >= 2) && (msg.charAt(0) == 'T') && (msg.charAt(1) == ',')) {
    try {
      // The number starts after "T,", e.g. "T,22.5" gives 22.5. Values not above zero are ignored,
      // and parse exceptions are swallowed.
      Temperature = parseFloat(msg.substring(2, msg.length()));  
      if (Temperature > 0) {   
        debug = "set temp to: " + Temperature;
        Thermostat.setSetPointAndLimits(Temperature);
      }  
    }
    catch (Exception e) {
    }       
  }
  // Light message: "L,<index>,<0|1>" - overide the Dimmer
  else if ((msg.length() >= 5) && (msg.charAt(0) == 'L') && (msg.charAt(1) == ',') && (msg.charAt(3) == ',')) {
    // parseInt of a char gives its code, and subtracting 0x30 (the code of '0') turns one digit
    // into its value. For "L,1,0" this gives index 1 and level 0, so only single-digit indices and
    // levels are accepted.
    int index = parseInt(msg.charAt(2)) - 0x30;
    int Level = parseInt(msg.charAt(4)) - 0x30;
    if ((index >= 0) && (index < NUM_OF_LIGHTS) && (Level >= 0) && (Level <= 1)) {
      if (Level == 0)
        debug = "Set Light[" + index + "] = Off";
      else
        debug = "Set Light[" + index + "] = On";
      // Level 1 becomes true, which moves the indicator to the top clamp (brightest); 0 moves it
      // to the bottom clamp.
      boolean LightOnOff = parseBoolean(Level); 
      Lights[index].SetDimmerPosition(LightOnOff);
    }      
  }
  else if (msg.startsWith("Status")) {
    String LightsStatus[] = new String[NUM_OF_LIGHTS];
    for (int i = 0; i < NUM_OF_LIGHTS; i++) {
      // At the bottom clamp Dimmer works out to 6 (see GenerateDimmerFromPosition), so 8 separates
      // that off position from higher values.
      if (Lights[i].Dimmer > 8)
        LightsStatus[i] = "On";
      else   
        LightsStatus[i] = "Off";                   
    }   
    // Only lights 0 and 1 are reported, matching NUM_OF_LIGHTS of 2.
    Twitter.UpdateStatus("Current Temperature is " + Thermostat.temperature + ". Light #0 is " + LightsStatus[0] + ". Light #1 is " + LightsStatus[1]);
    debug = "Status Request serviced";
  }
  print(debug);
  if (debug != null) 
    Twitter.PrintTwitterMessage(debug);
}

public void SendLightData(int Index, int Value) {
  // Light Packet Layout 
  //  - StartFlag 2 Bytes - "S1"
  //  - Dimmer Value (16 bits, low byte first)
  //  - Light Index (1 byte)
  //  - EndFlag 2 Bytes - "S2"

  byte EthernetPayload[] = new byte[7];
  
  EthernetPayload[0] = (byte)'S';
  EthernetPayload[1] = (byte)'1';
  // Example: Value 300 gives byte 2 = 44 and byte 3 = 1.
  EthernetPayload[2] = (byte) Value;
  EthernetPayload[3] = (byte) (Value >> 8);
  EthernetPayload[4] = (byte) Index;
  EthernetPayload[5] = (byte)'S';
  EthernetPayload[6] = (byte)'2';

  udpTx.send( EthernetPayload, MULTICAST_IP, LIGHT_PORT );
}

public void SendThermSetPoint(int SetPoint) {

  // Layout: "S1", one zero byte, then set point, low limit and high limit as 16-bit ADC counts
  // with the low byte first, then "S2".
  byte EthernetPayload[] = new byte[11];

  EthernetPayload[0] = (byte)'S';
  EthernetPayload[1] = (byte)'1';
  EthernetPayload[2] = (byte)0;
  EthernetPayload[3] = (byte)Thermostat.ADCSetPoint;
  EthernetPayload[4] = (byte)(Thermostat.ADCSetPoint >> 8);
  EthernetPayload[5] = (byte)Thermostat.ADCLimitLow;
  EthernetPayload[6] = (byte)(Thermostat.ADCLimitLow >> 8); 
  EthernetPayload[7] = (byte)Thermostat.ADCLimitHigh;
  EthernetPayload[8] = (byte)(Thermostat.ADCLimitHigh >> 8); 
  EthernetPayload[9] = (byte)'S';
  EthernetPayload[10] = (byte)'2';


  udpTx.send( EthernetPayload, MULTICAST_IP, THERMOSTAT_PORT_TX );

}


/**
 * Called by the UDP library for packets on the receive socket. Packets shorter than 4 bytes are
 * dropped; byte 0 selects the type, and only 0x03 (thermostat reading) is handled.
 */
public void receive( byte[] data, String ip, int port) {
  int temp, state;

  if ((data == null) || (data.length < 4))
    return;

  // ADC reading, low byte first
  temp = parseInt(data[2] << 8) + parseInt(data[1]); 
  state = data[3];

  println(state);
  if (data[0] == 0x03) {
    Thermostat.temperature = Thermostat.ConvertToTemperature(parseFloat(temp));
    // Tweets go out only when the state changes, so repeated packets with the same state post
    // once. Heating and cooling states are stored without a tweet.
    if (Thermostat.state != state) {
      Thermostat.state = parseByte(state);
      if (Thermostat.state == Thermostat.THERMOSTAT_STATE_ALARM) {
        Twitter.UpdateStatus("Temperature Alarm.  Temperature is out of range: " + Thermostat.temperature + TemperatureUnitsString); 
        Twitter.PrintTwitterMessage("Temperature Alarm");
      }
      else if (Thermostat.state == Thermostat.THERMOSTAT_STATE_IDLE) {
        Twitter.UpdateStatus("Temperature is now OK: " + Thermostat.temperature + TemperatureUnitsString);
        Twitter.PrintTwitterMessage("Temperature is now OK");
      }
    }
  }
}

/**
 * Expects at least three top-level children, in order: units, Twitter account (key attributes on
 * its first child, name on its second) and network. A missing child throws an index exception
 * during setup.
 */
public void ReadConfigFile() {
  XMLElement xml = new XMLElement(this, "../manifest.xml");
  XMLElement[] children = xml.getChildren();
  XMLElement ComponentChild, AttributeChild;

  ComponentChild = children[0];
  AttributeChild = ComponentChild.getChild(0);
  TemperatureUnitsString = AttributeChild.getStringAttribute("type");

  ComponentChild = children[1];
  AttributeChild = ComponentChild.getChild(0);
  TwitterAcc[0] = AttributeChild.getStringAttribute("Key");
  TwitterAcc[1] = AttributeChild.getStringAttribute("KeySecret");                                    
  TwitterAcc[2] = AttributeChild.getStringAttribute("Token");                                        
  TwitterAcc[3] = AttributeChild.getStringAttribute("TokenSecret");  
  AttributeChild = ComponentChild.getChild(1);
  TwitterAcc[4] = AttributeChild.getStringAttribute("Name");         
  
  ComponentChild = children[2];
  AttributeChild = ComponentChild.getChild(0); 
  MyIpAddress = AttributeChild.getStringAttribute("ip");
    
  
}

public void DrawLogos() {
  image(PDEImg, PDE_IMG_X, PDE_IMG_Y);
  image(TIImg, TI_IMG_X, TI_IMG_Y);

  // The hover test has no lower y bound: anywhere below the image top, within the image's columns,
  // shows the link box.
  if ((mouseY > TI_IMG_Y) && (mouseX > TI_IMG_X) && (mouseX < (TI_IMG_X + TIImg.width))) {
    fill(0x1E);
    rect(TI_IMG_X-40, TI_IMG_Y+TIImg.height, 150, 30);
    fill(0xFF);
    text(TI_LINK, TI_IMG_X - 30, TI_IMG_Y + TIImg.height + 20);

    if (mousePressed) {
      link(TI_LINK);
      while (mousePressed) noLoop();
      loop();
    }
  }

  if ((mouseY > PDE_IMG_Y) && (mouseX > PDE_IMG_X) && (mouseX < (PDE_IMG_X + PDEImg.width))) {
    fill(0x1E);
    rect(PDE_IMG_X, PDE_IMG_Y + PDEImg.height, 170, 30);
    fill(0xFF);
    text(PDE_LINK, PDE_IMG_X+10, PDE_IMG_Y + PDEImg.height + 20);

    if (mousePressed) {
      link(PDE_LINK);
      while (mousePressed) noLoop();
      loop();
    }
  }

}


/**
 * One dimmer widget: a switch plate with a draggable red indicator, plus a bulb whose bright image
 * is blended over a dim one by indicator height.
 */
class classLights {
  int mx, my;
  int TouchX, TouchY, TouchWidth, TouchHeight;
  int DimmerLast;
  int Dimmer;
  int DimmerPosition;
  boolean DimmerUpdated = false;
  PImage LightBright, LightDim, DimmerImg;
  PImage DimmerIndicatorImg;

  classLights(int x, int y) {
    mx = x;
    my = y;
  }

  public void setup() {
    TouchX = mx+43;
    TouchY = my+56;
    TouchWidth = 82;
    TouchHeight = 167;
    LightDim = loadImage("Light_Bulb_Dim.jpg");
    LightBright = loadImage("Light_Bulb_Bright.jpg");
    DimmerImg = loadImage("Switch_Plate.jpg");

    DimmerIndicatorImg = loadImage("Red Ball 2.jpg");
    DimmerIndicatorImg.resize(60, 0);
    // Screen y of the indicator centre. Dimmer and DimmerLast both start at 0, so no change is
    // flagged until the indicator moves, but the countdown in draw still sends 0 periodically.
    DimmerPosition = 220;
  }

  public void draw() {
    tint(255, 255);
    image(DimmerImg, mx, my);
    image(DimmerIndicatorImg, mx+(DimmerImg.width)/2-DimmerIndicatorImg.width/2, DimmerPosition - DimmerIndicatorImg.height/2);

    image(LightDim, mx+DimmerImg.width+20, my);     // Reference light bulb
    // Alpha grows with the indicator's height above the bottom of the touch area, scaled so 100
    // pixels give full opacity.
    tint(255, parseFloat(TouchHeight - (DimmerPosition - TouchY) - DimmerIndicatorImg.height/2)/100*255);
    image(LightBright, mx+DimmerImg.width+20, my);
    tint(255, 255);


    if ((mouseX > TouchX) && (mouseX < (TouchX + TouchWidth)) && (mouseY > TouchY) && (mouseY < (TouchY + TouchHeight))) {
      if (mousePressed) {

        // The two clamps keep the indicator centre at least half its height plus 5 pixels inside
        // the touch area.
        DimmerPosition = mouseY;
        if (DimmerPosition > TouchY + TouchHeight - (DimmerIndicatorImg.height/2+5))
          DimmerPosition = TouchY + TouchHeight - (DimmerIndicatorImg.height/2+5);

        if (DimmerPosition < TouchY + DimmerIndicatorImg.height/2 + 5)
          DimmerPosition = TouchY + DimmerIndicatorImg.height/2 + 5;        

        GenerateDimmerFromPosition();      
      }
    }
    // The main draw clears DimmerUpdated after sending, so each change is sent once plus any
    // periodic resends.
    if (Dimmer != DimmerLast) {
      DimmerUpdated = true;
      DimmerLast = Dimmer;
    }
  }

  /**
   * Height above the bottom of the touch area is scaled by 1.65, turned into a percent of
   * TouchHeight, then passed through 5·e^(0.0535·x). Example at the bottom clamp: height 5, times
   * 1.65 is 8, percent is 4, and 5·e^0.214 gives 6.
   */
  public void GenerateDimmerFromPosition() {
    Dimmer = parseInt(parseFloat(TouchHeight - (DimmerPosition - TouchY) - DimmerIndicatorImg.height/2)*1.65f);

    Dimmer = parseInt(parseFloat(Dimmer) / parseFloat(TouchHeight) * 100);
    Dimmer = parseInt(5 * exp(Dimmer * 0.0535f));  //Light perception funtion

  }

  /**
   * Uses the same limits as dragging. DimmerUpdated is not set here; the next classLights.draw
   * detects the changed Dimmer and flags it.
   */
  public void SetDimmerPosition(boolean Setto) {
    if (Setto)
      DimmerPosition = TouchY + DimmerIndicatorImg.height/2 + 5;
    else
      DimmerPosition = TouchY + TouchHeight - (DimmerIndicatorImg.height/2 + 5);
    GenerateDimmerFromPosition();
  }


}


/**
 * Converts between temperature, an intermediate value R and 10-bit ADC counts. The count ratio
 * adc/1024 maps to R = 470000·ratio/(1−ratio), and temperature is 66.12·0.9999904^R.
 */
class classThermistor {
  float SetPoint;
  int ADCLimitHigh;
  int ADCLimitLow;
  int ADCSetPoint;
  boolean SetPointUpdated = false;
  int UNITS_C = 0, UNITS_F = 1;
  int units = UNITS_C;                            //  0 - C, 1 - F    
  int THERMOSTAT_STATE_IDLE = 1;
  int THERMOSTAT_STATE_HEATING = 2;
  int THERMOSTAT_STATE_COOLING = 3;
  int THERMOSTAT_STATE_ALARM = 4;  
  
  // Convert ADC reading into temperature
  public float ConvertToTemperature(float adc) {   
    // Example: adc 0 gives R 0 and 66.12; adc 512 gives R 470000 and about 0.73 in Celsius.
    float temp    =  66.12f*pow(0.9999904f, ((470000*(adc/1024))/(1-(adc/1024))));
    if (units == UNITS_C)
      return temp;
    else
      return (temp / 0.55555556f) + 32;         // Also = (temp * 1.8) + 32
     
  }  
  
  public void SetUnits(int UnitsVal) {
    units = UnitsVal;
  }
  
  /**
   * Inverse of the exponential fit. Fahrenheit input is first converted to Celsius, so contant is
   * always an offset in Celsius degrees.
   */
  public float ConvertToR(float temp, float contant) {    
    float R;
    float CorrectForDCTemp;
    if (units == UNITS_C)
      CorrectForDCTemp = ((temp + contant)/66.12f);
    else 
      CorrectForDCTemp = ((((temp - 32)* 0.55555556f)+ contant)/66.12f);
         
    R    =  log(CorrectForDCTemp) / log(0.9999904f);      
    return R;
  }
  
  /**
   * Computes counts for the set point and ±3 °C around it as R/(R+470000)·1024, truncated. Because
   * higher temperature means smaller R, ADCLimitHigh is the smallest count and ADCLimitLow the
   * largest. Example: 24.5 °C gives an ADCSetPoint of about 184.
   */
  public void setSetPointAndLimits(float SetVal) {
      SetPoint = SetVal;
      float HighReq = ConvertToR(SetVal, 3);
      float LowReq = ConvertToR(SetVal, -3);
      float SetReq = ConvertToR(SetVal, 0);
      ADCLimitHigh = parseInt((HighReq / (HighReq + 470000)) * 1024);
      ADCLimitLow = parseInt((LowReq / (LowReq + 470000)) * 1024);
      ADCSetPoint = parseInt((SetReq / (SetReq + 470000)) * 1024);
  }
  
  
}  


/**
 * Adds drawing of the thermometer scale and mouse dragging of the set point to the conversions it
 * inherits.
 */
class classThermostat extends classThermistor{
  int mx, my;
  float temperature;
  PImage ThermometerImg, ArrowImg, DegCImg, DegFImg, RedStripImg, MiniscusImg, ThermLineImg;
  PFont f;  // Create a Font variable to hold the font that will be used
  
  // Control Box Details
  int SetPointBoxX, SetPointBoxY, SetPointBoxWidth, SetPointBoxHeight;
  int SetPointlowLimit, SetPointHighLimit;  
  /**
   * Holds the last state byte from receive, compared against the THERMOSTAT_STATE_* values.
   */
  int state;
  

  classThermostat(int x, int y) {           // Init Function
    mx = x;
    my = y;
    SetPointBoxX = mx+13;
    SetPointBoxY = my-30;
    SetPointBoxWidth = 55;
    SetPointBoxHeight = 50;
  }

  public void setup() {
    f = loadFont("ComicSansMS-48.vlw");
    
    ArrowImg = loadImage("Arrow.jpg");
    ThermometerImg = loadImage("Thermometer.jpg");
    DegCImg = loadImage("Deg C.jpg");
    DegFImg = loadImage("Deg F.jpg");
    RedStripImg = loadImage("Thermometer Red Strip.jpg");
    MiniscusImg = loadImage("Thermometer Red Top Strip.jpg");
    ThermLineImg = loadImage("Thermometer Line.png");    
    
    
    // Starts at 24.5 °C or 85 °F, so SetUnits must be called before this.
    if (units == UNITS_C) {
      temperature = 24.5f;
      setSetPointAndLimits(24.5f);
    }  
    else {
      temperature = 85;
      setSetPointAndLimits(85);      
    }   
      
    state = THERMOSTAT_STATE_IDLE;    
    
  }

  public void draw() {
    int i;
    int CurrentPosition;
    image(ThermometerImg, mx, my);
    if (units == UNITS_C)
      image(DegCImg, mx+(ThermometerImg.width/2) - (DegCImg.width/2) - 5, my+235);
    else
      image(DegFImg, mx+(ThermometerImg.width/2) - (DegCImg.width/2) - 5, my+235);
    textFont(f, 16);
    fill(0xFF);
    // Vertical position of the current temperature on the scale
    if (units == UNITS_C)
      CurrentPosition = 200 - parseInt((temperature - 15)*8.8f);
    else
      CurrentPosition = 200 - parseInt((temperature - 59)*4.89f);
      
    // The positions computed above map 15–35 °C or 59–95 °F onto offsets from 200 down to about 24
    // below my.
    image(ArrowImg, mx+75, my+CurrentPosition-5);
    // Text is cut to at most four characters, e.g. 24.567 shows as "24.5".
    text(str(temperature).substring(0, min(4, str(temperature).length())), mx+75, my+CurrentPosition-5);

    // The red column is drawn one strip per pixel row from offset 200 up to just under the
    // meniscus.
    for (i = 0; i < (200-(CurrentPosition - MiniscusImg.height)); i++)
      image(RedStripImg, mx+21, my+200-i);     
    image(MiniscusImg, mx+21, (my+200) - i);

    tint(255, 255);
    if (units == UNITS_C)
      CurrentPosition = 200 - parseInt((SetPoint - 15)*8.8f);
    else
      CurrentPosition = 200 - parseInt((SetPoint - 59)*4.89f);
    
    fill(255,0,0,128);
    // Receives the set point's current position so the drag box follows the marker. A change made
    // here is drawn from the next frame.
    updateSetPointBox(CurrentPosition);
    rect(SetPointBoxX, SetPointBoxY + CurrentPosition, SetPointBoxWidth, 5);
    rect(SetPointBoxX, SetPointBoxY + CurrentPosition + SetPointBoxHeight+10, SetPointBoxWidth, 5);
    
    fill(0xFF);
    text(str(SetPoint).substring(0, min(4, str(SetPoint).length())), mx-20, SetPointBoxY + CurrentPosition+(SetPointBoxHeight/2)+15);
    
    for (i = 0; i < 200; i+= 20)
      image(ThermLineImg, mx+21, (my+200) - i);
  }

  public void updateSetPointBox(int CurrentPosition) {
    
    if ((mouseX > SetPointBoxX) && (mouseX < SetPointBoxX + SetPointBoxWidth) && (mouseY > SetPointBoxY + CurrentPosition) && (mouseY < SetPointBoxY + CurrentPosition + SetPointBoxHeight)) {
      if (mousePressed) {
        // Uses absolute mouseY. Example in Celsius: mouseY 200 gives target 175 and SetPoint
        // (220−175)/8.8+15 ≈ 20.1, then the value is clamped to 15–35 °C or 59–95 °F.
        int target = mouseY - (SetPointBoxHeight/2);
        if (units == UNITS_C) {
          SetPoint = (220 - (target)) / 8.8f + 15;  
          if (SetPoint > 35)
            SetPoint = 35;
          if (SetPoint < 15)
            SetPoint = 15;
        }
        else {
          SetPoint = (220 - (target)) / 4.89f + 59;
          if (SetPoint > 95)
            SetPoint = 95;
          if (SetPoint < 59)
            SetPoint = 59;                    
        }  
        // Read and cleared by the main draw, which sends at most once per second while the set
        // point changes.
        SetPointUpdated = true;
        setSetPointAndLimits(SetPoint); 

      }
    }
  }
}


/**
 * How long a cloud message stays up, in milliseconds.
 */
float DISPLAY_PERSISTANCE = 10 * 1000;

/**
 * Shows short messages in a cloud image that fades in and out, and wraps the Twitter calls for
 * posting, direct messages and reading the account's latest status.
 */
class classTwitterCloud {
  int mx, my;
  long LastMessageId;
  String CurrentTwitterMessage;
  float CurrentMilliSeconds;
  float PreviousMilliSeconds;
  float PersistenceMilliSeconds;
  float StartMillis = 0;
  String ConsumerKey;
  String ConsumerSecret;
  String oauth_token;
  String oauth_token_secret;
  String TwitterUserName;


  PImage CloudImg;

  classTwitterCloud(int x, int y, String TwitterAcc[]) {           // Init Function
    mx = x;
    my = y;
    ConsumerKey = TwitterAcc[0];
    ConsumerSecret = TwitterAcc[1];
    oauth_token = TwitterAcc[2];
    oauth_token_secret = TwitterAcc[3];
    TwitterUserName = TwitterAcc[4];
    
  }

  public void setup() {
    ConfigurationBuilder cb = new ConfigurationBuilder();
    cb.setDebugEnabled(true)
      .setOAuthConsumerKey(ConsumerKey)
      .setOAuthConsumerSecret(ConsumerSecret)
      .setOAuthAccessToken(oauth_token)
      .setOAuthAccessTokenSecret(oauth_token_secret);

    // tf is the sketch-level field, so setup must run before UpdateStatus, SendPrivateMessage or
    // CheckForTwitterMessage use it.
    tf = new TwitterFactory(cb.build());
    tf.getInstance();

    CloudImg = loadImage("Message_Cloud.jpg");
  }

  public void draw() {
    // Fades in over the first 2000 ms. In the last 3000 ms, alpha falls linearly to 0 at 1000 ms
    // left; e.g. 2000 ms left gives alpha 127.5.
    if (PersistenceMilliSeconds != 0) {
      CurrentMilliSeconds = millis();
      if (CurrentMilliSeconds != PreviousMilliSeconds) {
        PersistenceMilliSeconds -= (CurrentMilliSeconds - PreviousMilliSeconds);
        PreviousMilliSeconds = CurrentMilliSeconds;
      }

      float milliPassed = millis() - StartMillis;
      float ticksLeft = StartMillis + DISPLAY_PERSISTANCE - millis();

      if (milliPassed < 2000) {
        tint(255, milliPassed/2000*255);
        fill(200, 200, 200, milliPassed/2000*255);
      }
      else if (ticksLeft < 3000) {
        tint(255, (ticksLeft-1000)/2000*255);
        fill(200, 200, 200, (ticksLeft-1000)/2000*255);
      }

      else {
        fill(200, 200, 200, 255);
        tint(255, 255);        
      }  
      image(CloudImg, mx, my);
      textAlign(CENTER);
      text(CurrentTwitterMessage, mx + CloudImg.width/2 - 80, my+CloudImg.height/2 - 50, 175, 130);
      textAlign(LEFT);
      tint(255, 255);
      
    }
  }    

  /**
   * Replaces any visible message and restarts the display and fade timing.
   */
  public void PrintTwitterMessage(String msg) {
    CurrentTwitterMessage = msg;
    PersistenceMilliSeconds = DISPLAY_PERSISTANCE;
    StartMillis = millis();
  }  
  
  public void UpdateStatus(String StatusMessage) {
    println("Tweet Tweet");
    Twitter twitter = tf.getInstance();
    Status status;
    try {
      // The appended "yyyy-MM-dd-HH-mm-ss" timestamp makes repeated messages differ in text.
      // Failures only print the HTTP status code.
      status = twitter.updateStatus(StatusMessage + " " + getDateTime());
      println(status);
    }
    catch (TwitterException e) {
      println(e.getStatusCode());
    }
  }


  public void SendPrivateMessage(String msg) {
    try 
    { 
      Twitter twitter = tf.getInstance();
      // Looks up the configured user name and sends the direct message to that user's numeric id.
      User user = twitter.showUser(TwitterUserName);

      twitter.sendDirectMessage( user.getId(), msg ) ;
    } 

    catch (TwitterException e) 
    { 
      println(e.getStatusCode());
    }
  }

  /**
   * Returns the configured user's latest status text only if its id differs from the last one
   * returned, otherwise null. LastMessageId starts at 0, so the first successful poll returns the
   * existing latest status.
   */
  public String CheckForTwitterMessage() {
    try 
    { 
      Twitter twitter = tf.getInstance();
      User user = twitter.showUser(TwitterUserName);
      Status status = user.getStatus();
      
      println(status);

      if (status != null) {
        if (user.getStatus().getId() != LastMessageId) {
          LastMessageId = user.getStatus().getId();
          return (user.getStatus().getText());
        }
      }
    } 

    catch (TwitterException e) 
    { 
      println(e.getStatusCode());
    } 
    return null;
   }  
   
  
  public String getDateTime() {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    Date     date = new Date();
    return sdf.format(date);
  }
  
}  


  /**
   * A single factory created in classTwitterCloud.setup; each Twitter call gets its instance from
   * it.
   */
  TwitterFactory tf;

  long    LastMsgId;


static public void main(String args[]) {
  // Launches this sketch through Processing with the given window background colour.
  PApplet.main(new String[] { "--bgcolor=#ECE9D8", "HomeAutomation_GUI" });
}

}
