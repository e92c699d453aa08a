/*
 * Static helpers that count the messages of a given priority in a list. The class holds no state
 * and extends nothing. Each method skips messages whose priority is null.
 */
package com.bririno.janus.adapters;

import com.bririno.janus.model.Message;
import com.bririno.janus.model.MessagePriority;

import java.util.List;

public class CustomListAdapter {

    /**
     * An empty list gives 0. The three methods differ only in the priority compared, and the null
     * list itself is not checked.
     */
    public static int countLowPriorityMessages(List<Message> messages) {
        int count = 0;
        for (Message m : messages) {
            if (m.priority != null && m.priority.equals(MessagePriority.LOW))
                count++;
        }
        return count;
    }

    public static int countNormalPriorityMessages(List<Message> messages) {
        int count = 0;
        for (Message m : messages) {
            if (m.priority != null && m.priority.equals(MessagePriority.NORMAL))
                count++;
        }
        return count;
    }

    public static int countHighPriorityMessages(List<Message> messages) {
        int count = 0;
        for (Message m : messages) {
            if (m.priority != null && m.priority.equals(MessagePriority.HIGH))
                count++;
        }
        return count;
    }
}
