/*
 * POS reports status events here, pairing a numeric code with a payload object.
 */
package zenmeza.qpos.Controller;

public interface Event {
	public void setEvent(int what,Object obj);
}
