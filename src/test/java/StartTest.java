import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
  @Test
  public void readsTheShippedManifestIntoTheOpenWindow() throws Exception {
    Sketch sketch = Sketch.launch();
    sketch.ReadConfigFile();
    assertEquals("C", sketch.TemperatureUnitsString);
    assertEquals("house", sketch.TwitterAcc[4]);
    assertEquals("127.0.0.1", sketch.MyIpAddress);
    assertEquals(952, sketch.width);
    assertEquals(681, sketch.height);
  }
}
