/*
 * Message extended with a display type, a time and a room id. Firebase ignores unknown properties
 * when it maps data into it.
 */
package entity_display;

import com.google.firebase.database.IgnoreExtraProperties;

import entity.Message;

@IgnoreExtraProperties
public class MMessage extends Message{
    public int type = 0;
    public long Time;
    public String roomId;
}
