import org.junit.Test;

public class StartTest {
    @Test
    public void startsInTheHostAndReachesTheMenu() throws Exception {
        Game.start();
        Game.waitState(13);
        Game.press(-7);
        Game.waitState(3);
    }
}
