package cn.dalvovia.smartgj.bean;

/**
 * Payload of a STOMP box or lock topic message. status "0" means a state change, and
 * responseMessage then holds "open" or "close"; otherwise it holds a message to show.
 */
public class StompBean {
    private String status;
    private String responseMessage;

    public String getStatus() {
        return status;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}
