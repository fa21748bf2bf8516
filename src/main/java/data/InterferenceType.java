package data;

/**
 * Interference types, in the order of the legend and of chart.InterferenceColorModel.
 */
public enum InterferenceType {
	BLUETOOTH, MICROWAVE, PHONE, TONE, OTHER
}
