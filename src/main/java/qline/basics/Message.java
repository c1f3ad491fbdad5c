package qline.basics;

/**
  Klasa bazowa dla wszystkich komunikatow w systemie przesylanych pomiedzy
  nadawcami (ang. senders) a otrzymywaczami (ang. receivers).
 */
public class Message extends TestObject {

}
