/*
 * Protobuf-lite message with a single string field, number 1, used as the repeated item type of
 * UserInfo. writeTo and getSerializedSize skip the field when it is empty, and the size is cached
 * after the first computation. dynamicMethod is the lite runtime's single entry point: it creates
 * instances and builders, merges through a visitor, parses from a stream and returns a lazily
 * built, shared parser.
 */
package app.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class Title extends
        GeneratedMessageLite<Title, Title.Builder> implements
        MessageLiteOrBuilder {
  private Title() {
    text_ = "";
  }
  /**
   * Never null: the constructor sets an empty string, and parsing assigns only strings read from
   * the stream.
   */
  private String text_;

  public void writeTo(CodedOutputStream output)
                      throws IOException {
    if (!text_.isEmpty()) {
      output.writeString(1, text_);
    }
  }

  public int getSerializedSize() {
    // -1 means not yet computed; later calls return the cached value.
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    if (!text_.isEmpty()) {
      size += CodedOutputStream
        .computeStringSize(1, text_);
    }
    memoizedSerializedSize = size;
    return size;
  }

  @Override
  protected final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Title();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        return null;
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case VISIT: {
        Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
        Title other = (Title) arg1;
        // For a merge, a non-empty other text replaces this one, and an empty one leaves it alone.
        text_ = visitor.visitString(!text_.isEmpty(), text_,
            !other.text_.isEmpty(), other.text_);
        GeneratedMessageLite.MergeFromVisitor unused = GeneratedMessageLite.MergeFromVisitor.INSTANCE;
        return this;
      }
      case MERGE_FROM_STREAM: {
        CodedInputStream input = (CodedInputStream) arg0;
        ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
        boolean done = false;
        while (!done) {
          try {
            // A tag is the field number times 8 plus the wire type, so 10 is field 1,
            // length-delimited. Tag 0 marks the end of input.
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              case 10: {
                text_ = input.readStringRequireUtf8();
                break;
              }
              default: {
                // Unknown fields are skipped; skipField returns false on an end-group tag, which
                // also ends the loop.
                if (!input.skipField(tag)) {
                  done = true;
                }
                break;
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // Parse errors escape as RuntimeException with this partly filled message attached.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(
                new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
          }
        }
        // fall through: parsing returns the default instance
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Double-checked locking on the volatile PARSER, so concurrent first calls create only one
        // parser.
        if (PARSER == null) {
          synchronized (Title.class) {
            if (PARSER == null) {
              PARSER = new DefaultInstanceBasedParser<
                 Title>(
                  DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
      default:
        throw new UnsupportedOperationException();
    }
  }

  public static final class Builder extends
      GeneratedMessageLite.Builder<
        Title, Builder> implements
      MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
  }

  private static final Title DEFAULT_INSTANCE = new Title();
  static {
    DEFAULT_INSTANCE.makeImmutable();
  }

  private static volatile Parser<Title> PARSER;

  /**
   * Goes through GET_PARSER, so the parser is built on first use.
   */
  public static Parser<Title> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
