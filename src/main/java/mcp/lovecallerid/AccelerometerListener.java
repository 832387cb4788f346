/*
 * Receives three-axis acceleration updates and shake events carrying their force.
 */
package mcp.lovecallerid;

public interface AccelerometerListener {

	public void onAccelerationChanged(float x, float y, float z);

	public void onShake(float force);
	
}
