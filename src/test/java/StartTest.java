import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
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

  @Test
  public void hoveringALogoShowsItsAddressAndAClickOpensIt() throws Exception {
    Sketch sketch = Sketch.launch();
    Path opened = Path.of("opened-links.txt");
    Files.deleteIfExists(opened);
    sketch.mouseX = 880;
    sketch.mouseY = 600;
    Thread.sleep(200);
    assertEquals(0x1E1E1E, sketch.get(805, 645) & 0xffffff);
    sketch.press(880, 600);
    for (int i = 0; i < 40 && !Files.exists(opened); i++) Thread.sleep(50);
    assertEquals("http://www.chipmaker.example\n", Files.readString(opened));
    Files.delete(opened);
  }
}
