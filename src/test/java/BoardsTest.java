import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.DatagramSocket;
import org.junit.Test;

public class BoardsTest {
  @Test
  public void setPointIsSentAsThermistorAdcValuesEveryThreeSeconds() throws Exception {
    Sketch sketch = Sketch.launch();
    try (DatagramSocket thermostat = Sketch.listen(51001)) {
      sketch.ParseIncomingMessage("T,24.5");
      Sketch.next(thermostat, 3500);
      byte[] expected = {'S', '1', 0, (byte) 0xB8, 0, (byte) 0xCC, 0, (byte) 0xA6, 0, 'S', '2'};
      assertArrayEquals(expected, Sketch.next(thermostat, 3500));
    }
  }

  @Test
  public void draggingTheSetPointBoxSendsTheNewSetPointWithinASecond() throws Exception {
    Sketch sketch = Sketch.launch();
    sketch.ParseIncomingMessage("T,24.5");
    try (DatagramSocket thermostat = Sketch.listen(51001)) {
      long start = System.currentTimeMillis();
      sketch.press(100, 159);
      byte[] packet;
      do {
        packet = Sketch.next(thermostat, 1000);
        assertNotNull("no set point within a second", packet);
      } while (BoardsStandIn.word(packet, 3) == 184);
      assertTrue(System.currentTimeMillis() - start < 1300);
      assertEquals((220 - 134) / 8.8f + 15, sketch.Thermostat.SetPoint, 0.01);
      assertEquals(sketch.Thermostat.ADCSetPoint, BoardsStandIn.word(packet, 3));
      assertEquals(sketch.Thermostat.ADCLimitLow, BoardsStandIn.word(packet, 5));
      assertEquals(sketch.Thermostat.ADCLimitHigh, BoardsStandIn.word(packet, 7));
    }
  }

  @Test
  public void draggingADimmerSendsItsIndexAndValueAndBrightensTheBulb() throws Exception {
    Sketch sketch = Sketch.launch();
    try (DatagramSocket lights = Sketch.listen(51000)) {
      sketch.press(685, 260);
      Thread.sleep(100);
      int dim = sketch.get(850, 100) >> 16 & 0xff;
      int low = sketch.Lights[1].Dimmer;
      sketch.press(685, 170); // a middle setting, 190: its low byte is above 0x7F
      byte[] packet;
      do {
        packet = Sketch.next(lights, 500);
        assertNotNull("no dimmer sent at once", packet);
      } while (BoardsStandIn.word(packet, 2) != sketch.Lights[1].Dimmer);
      assertEquals(7, packet.length);
      assertEquals(1, packet[4]);
      assertTrue(sketch.Lights[1].Dimmer > low);
      int bright = 0; // read again while a frame is half drawn
      for (int i = 0; i < 20 && bright <= dim + 100; i++, Thread.sleep(20)) bright = sketch.get(850, 100) >> 16 & 0xff;
      assertTrue(bright > dim + 100);
    }
  }

  @Test
  public void readingsAreShownInTheConfiguredUnits() throws Exception {
    Sketch sketch = Sketch.launch();
    Sketch.sendReading(0x03, 185, 0, 1);
    assertEquals(24.5, sketch.Thermostat.temperature, 0.1);
    sketch.Thermostat.SetUnits(sketch.Thermostat.UNITS_F);
    try {
      Sketch.sendReading(0x03, 150, 0, 1);
      assertEquals(30.5 * 1.8 + 32, sketch.Thermostat.temperature, 0.2);
    } finally {
      sketch.Thermostat.SetUnits(sketch.Thermostat.UNITS_C);
    }
  }

  @Test
  public void aDatagramShorterThanFourBytesChangesNothing() throws Exception {
    Sketch sketch = Sketch.launch();
    Sketch.sendReading(0x03, 185, 0, 1);
    float temperature = sketch.Thermostat.temperature;
    Sketch.sendReading(0x03, 150, 0);
    assertEquals(temperature, sketch.Thermostat.temperature, 0);
    assertEquals(1, sketch.Thermostat.state);
  }
}
