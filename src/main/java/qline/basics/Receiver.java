package qline.basics;

/**
  Odbiorca komunikatu przekazywanego z powrotem (ang. callBack).
 */
public interface Receiver {

    void receive(Object sender, Message message);
}
