package entity;

import entity_display.MMessage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Subcribes maps each subscribed push token to the time, in seconds, it subscribed.
 */
public class MItem {
    public String ItemID;
    public ArrayList<MMessage> Comments;
    public HashMap<String, Long> Subcribes;
    public long Time;
}
