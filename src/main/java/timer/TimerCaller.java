package timer;

/** What a Timer calls on each tick. */
public interface TimerCaller {
	void tick();
}
