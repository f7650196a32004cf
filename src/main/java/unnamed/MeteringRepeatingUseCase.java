/*
 * Builds a fixed configuration for the metering-repeating capture type. The constructor fills one
 * MutableOptions with a default option, a target name and the capture type, and each getter
 * returns that same object or a constant.
 */
package unnamed;

/**
 * Configuration for the metering-repeating capture type.
 */
public final class MeteringRepeatingUseCase implements ConfigKeys, UseCase {

	public final MutableOptions config;

	public MeteringRepeatingUseCase() {
		super();
		MutableOptions options = MutableOptions.create();
		options.insert(ConfigKeys.OPTION_DEFAULT, Defaults.DEFAULT_VALUE);
		options.insert(NameKeys.TARGET_NAME, "MeteringRepeating");
		options.insert(ConfigKeys.CAPTURE_TYPE, CaptureType.METERING_REPEATING);
		this.config = options;
	}

	@Override
	public CaptureType getCaptureType() {
		return CaptureType.METERING_REPEATING;
	}

	@Override
	public Config getUseCaseConfig() {
		return config;
	}

	@Override
	public int getStreamId() {
		return 34;
	}
}
