import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TwitterTest {
  static String newest() {
    synchronized (Sketch.twitter) {
      return Sketch.twitter.timeline.get(Sketch.twitter.timeline.size() - 1);
    }
  }

  // The newest status once the timeline holds more than the given count.
  static String tweetAfter(int count) throws InterruptedException {
    for (int i = 0; i < 50 && Sketch.twitter.timeline.size() <= count; i++) Thread.sleep(100);
    Thread.sleep(200); // the message cloud is set right after the tweet
    return newest();
  }

  @Test
  public void alarmAndBackToIdleAreTweetedAndShown() throws Exception {
    Sketch sketch = Sketch.launch();
    int tweets = Sketch.twitter.timeline.size();
    Sketch.sendReading(0x03, 150, 0, 4);
    String tweet = tweetAfter(tweets);
    assertTrue(tweet, tweet.startsWith("Temperature Alarm.  Temperature is out of range: 30.4"));
    assertEquals("Temperature Alarm", sketch.Twitter.CurrentTwitterMessage);
    Sketch.sendReading(0x03, 185, 0, 1);
    tweet = tweetAfter(tweets + 1);
    assertTrue(tweet, tweet.startsWith("Temperature is now OK: 24.4"));
    assertEquals("Temperature is now OK", sketch.Twitter.CurrentTwitterMessage);
  }

  @Test
  public void theWatchedAccountsNewestTweetSetsTheSetPoint() throws Exception {
    Sketch sketch = Sketch.launch();
    synchronized (Sketch.twitter) {
      Sketch.twitter.timeline.add("T,30");
    }
    sketch.PreviousMinutes = -1;
    for (int i = 0; i < 40 && sketch.Thermostat.SetPoint != 30; i++) Thread.sleep(50);
    assertEquals(30, sketch.Thermostat.SetPoint, 0);
    assertEquals(152, sketch.Thermostat.ADCSetPoint);
    assertEquals(169, sketch.Thermostat.ADCLimitLow);
    assertEquals(136, sketch.Thermostat.ADCLimitHigh);
    assertEquals("set temp to: 30.0", sketch.Twitter.CurrentTwitterMessage);
    sketch.ParseIncomingMessage("T,5");
    int frames = sketch.frameCount;
    Thread.sleep(300);
    assertTrue("drawing stopped at a set point of 5.0", sketch.frameCount > frames + 3);
  }

  @Test
  public void lightCommandsSwitchALightAndStatusTweetsTheHouse() throws Exception {
    Sketch sketch = Sketch.launch();
    sketch.ParseIncomingMessage("L,0,0");
    sketch.ParseIncomingMessage("L,1,0");
    assertTrue(sketch.Lights[1].Dimmer <= 8);
    sketch.ParseIncomingMessage("L,1,1");
    assertTrue(sketch.Lights[1].Dimmer > 8);
    assertEquals("Set Light[1] = On", sketch.Twitter.CurrentTwitterMessage);
    sketch.ParseIncomingMessage("Status");
    assertTrue(newest(), newest().startsWith("Current Temperature is " + sketch.Thermostat.temperature
        + ". Light #0 is Off. Light #1 is On "));
    assertEquals("Status Request serviced", sketch.Twitter.CurrentTwitterMessage);
  }

  @Test
  public void malformedCommandsChangeNothing() throws Exception {
    Sketch sketch = Sketch.launch();
    sketch.ParseIncomingMessage("T,24.5");
    int dimmer0 = sketch.Lights[0].Dimmer, dimmer1 = sketch.Lights[1].Dimmer;
    String message = sketch.Twitter.CurrentTwitterMessage;
    int tweets = Sketch.twitter.timeline.size();
    for (String command : new String[] {"L,7,1", "T,abc", "T,-3", "Hello"}) {
      sketch.ParseIncomingMessage(command);
      assertEquals(command, 24.5, sketch.Thermostat.SetPoint, 0);
      assertEquals(command, dimmer0, sketch.Lights[0].Dimmer);
      assertEquals(command, dimmer1, sketch.Lights[1].Dimmer);
      assertEquals(command, message, sketch.Twitter.CurrentTwitterMessage);
      assertEquals(command, tweets, Sketch.twitter.timeline.size());
    }
  }
}
