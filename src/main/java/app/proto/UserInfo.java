/*
 * Protobuf-lite message for a user record with fields numbered 1 to 13: eight strings, three int64
 * fields, an int32 status and a repeated list of Title messages. Fields at their default value
 * (empty string, zero or empty list) are left out of writeTo and getSerializedSize, whose checks
 * must stay in step. dynamicMethod serves the lite runtime by building instances, merging through
 * a visitor, parsing by tag and lazily creating a parser. parseFrom(byte[]) is the public entry
 * point that relies on it. Only name, lastName, phone and the three longs have getters.
 */
package app.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class UserInfo extends
        GeneratedMessageLite<UserInfo, UserInfo.Builder> implements
        MessageLiteOrBuilder {
  private UserInfo() {
    name_ = "";
    lastName_ = "";
    phone_ = "";
    city_ = "";
    province_ = "";
    address_ = "";
    postalCode_ = "";
    note_ = "";
    // The empty protobuf list is immutable, so parsing copies it before adding the first item.
    items_ = emptyProtobufList();
  }

  private int bitField0_;

  private String name_;

  public String getName() {
    return name_;
  }

  private String lastName_;

  public String getLastName() {
    return lastName_;
  }

  private long createdAt_;

  public long getCreatedAt() {
    return createdAt_;
  }

  private String phone_;

  public String getPhone() {
    return phone_;
  }

  private long updatedAt_;

  public long getUpdatedAt() {
    return updatedAt_;
  }

  private long expiresAt_;

  public long getExpiresAt() {
    return expiresAt_;
  }

  private String city_;

  private String province_;

  private String address_;

  private String postalCode_;

  private String note_;

  private int status_;

  /**
   * Holds the Title entries for field 13. MAKE_IMMUTABLE freezes it, and parsing replaces a frozen
   * list with a mutable copy.
   */
  private Internal.ProtobufList<
      Title> items_;

  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Fields are written in ascending number order. getSerializedSize applies the same skip rules,
    // so a change to one must be made in the other.
    if (!name_.isEmpty()) {
      output.writeString(1, name_);
    }
    if (!lastName_.isEmpty()) {
      output.writeString(2, lastName_);
    }
    // Zero longs are omitted, so a stored 0 and a missing field read back the same.
    if (createdAt_ != 0L) {
      output.writeInt64(3, createdAt_);
    }
    if (!phone_.isEmpty()) {
      output.writeString(4, phone_);
    }
    if (updatedAt_ != 0L) {
      output.writeInt64(5, updatedAt_);
    }
    if (expiresAt_ != 0L) {
      output.writeInt64(6, expiresAt_);
    }
    if (!city_.isEmpty()) {
      output.writeString(7, city_);
    }
    if (!province_.isEmpty()) {
      output.writeString(8, province_);
    }
    if (!address_.isEmpty()) {
      output.writeString(9, address_);
    }
    if (!postalCode_.isEmpty()) {
      output.writeString(10, postalCode_);
    }
    if (!note_.isEmpty()) {
      output.writeString(11, note_);
    }
    if (status_ != 0) {
      output.writeInt32(12, status_);
    }
    // Each Title becomes its own length-delimited field 13 entry, in list order, even when that
    // Title is empty.
    for (int i = 0; i < items_.size(); i++) {
      output.writeMessage(13, items_.get(i));
    }
  }

  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    // -1 means not yet computed; the sum below is cached for later calls.
    if (size != -1) return size;

    size = 0;
    if (!name_.isEmpty()) {
      size += CodedOutputStream
        .computeStringSize(1, name_);
    }
    if (!lastName_.isEmpty()) {
      size += CodedOutputStream
        .computeStringSize(2, lastName_);
    }
    if (createdAt_ != 0L) {
      size += CodedOutputStream
        .computeInt64Size(3, createdAt_);
    }
    if (!phone_.isEmpty()) {
      size += CodedOutputStream
        .computeStringSize(4, phone_);
    }
    if (updatedAt_ != 0L) {
      size += CodedOutputStream
        .computeInt64Size(5, updatedAt_);
    }
    if (expiresAt_ != 0L) {
      size += CodedOutputStream
        .computeInt64Size(6, expiresAt_);
    }
    if (!city_.isEmpty()) {
      size += CodedOutputStream
        .computeStringSize(7, city_);
    }
    if (!province_.isEmpty()) {
      size += CodedOutputStream
        .computeStringSize(8, province_);
    }
    if (!address_.isEmpty()) {
      size += CodedOutputStream
        .computeStringSize(9, address_);
    }
    if (!postalCode_.isEmpty()) {
      size += CodedOutputStream
        .computeStringSize(10, postalCode_);
    }
    if (!note_.isEmpty()) {
      size += CodedOutputStream
        .computeStringSize(11, note_);
    }
    if (status_ != 0) {
      size += CodedOutputStream
        .computeInt32Size(12, status_);
    }
    // computeMessageSize counts the tag, the length prefix and the Title's own size, which Title
    // caches too.
    for (int i = 0; i < items_.size(); i++) {
      size += CodedOutputStream
        .computeMessageSize(13, items_.get(i));
    }
    memoizedSerializedSize = size;
    return size;
  }

  /**
   * Malformed bytes, including strings that aren't valid UTF-8, raise
   * InvalidProtocolBufferException, because strings are read with readStringRequireUtf8.
   */
  public static UserInfo parseFrom(
      byte[] data) throws InvalidProtocolBufferException
      {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }

  @Override
  protected final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new UserInfo();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        // Freezing the list keeps the shared default instance from gaining items; the strings and
        // numbers are immutable already.
        items_.makeImmutable();
        return null;
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case VISIT: {
        Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
        UserInfo other = (UserInfo) arg1;
        // Each field keeps this message's value unless the other's is non-default. For example,
        // merging name "" with "abc" gives "abc", but a 0 status in other never clears a status
        // that is set.
        name_ = visitor.visitString(!name_.isEmpty(), name_,
            !other.name_.isEmpty(), other.name_);
        lastName_ = visitor.visitString(!lastName_.isEmpty(), lastName_,
            !other.lastName_.isEmpty(), other.lastName_);
        createdAt_ = visitor.visitLong(createdAt_ != 0L, createdAt_,
            other.createdAt_ != 0L, other.createdAt_);
        phone_ = visitor.visitString(!phone_.isEmpty(), phone_,
            !other.phone_.isEmpty(), other.phone_);
        updatedAt_ = visitor.visitLong(updatedAt_ != 0L, updatedAt_,
            other.updatedAt_ != 0L, other.updatedAt_);
        expiresAt_ = visitor.visitLong(expiresAt_ != 0L, expiresAt_,
            other.expiresAt_ != 0L, other.expiresAt_);
        city_ = visitor.visitString(!city_.isEmpty(), city_,
            !other.city_.isEmpty(), other.city_);
        province_ = visitor.visitString(!province_.isEmpty(), province_,
            !other.province_.isEmpty(), other.province_);
        address_ = visitor.visitString(!address_.isEmpty(), address_,
            !other.address_.isEmpty(), other.address_);
        postalCode_ = visitor.visitString(!postalCode_.isEmpty(), postalCode_,
            !other.postalCode_.isEmpty(), other.postalCode_);
        note_ = visitor.visitString(!note_.isEmpty(), note_,
            !other.note_.isEmpty(), other.note_);
        status_ = visitor.visitInt(status_ != 0, status_,
            other.status_ != 0, other.status_);
        // With the merge visitor, other's items are appended after this message's items.
        items_= visitor.visitList(
            items_, other.items_);
        if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
          bitField0_ |= other.bitField0_;
        }
        return this;
      }
      case MERGE_FROM_STREAM: {
        CodedInputStream input = (CodedInputStream) arg0;
        // The registry is used only when nested Title messages are parsed.
        ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
        boolean done = false;
        while (!done) {
          try {
            int tag = input.readTag();
            // A tag is the field number times 8 plus the wire type. For example, 10 is field 1
            // length-delimited, 24 is field 3 varint and 106 is field 13 length-delimited. A known
            // number with another wire type falls to default and is skipped.
            switch (tag) {
              case 0:
                done = true;
                break;
              case 10: {
                name_ = input.readStringRequireUtf8();
                break;
              }
              case 18: {
                lastName_ = input.readStringRequireUtf8();
                break;
              }
              case 24: {
                createdAt_ = input.readInt64();
                break;
              }
              case 34: {
                phone_ = input.readStringRequireUtf8();
                break;
              }
              case 40: {
                updatedAt_ = input.readInt64();
                break;
              }
              case 48: {
                expiresAt_ = input.readInt64();
                break;
              }
              case 58: {
                city_ = input.readStringRequireUtf8();
                break;
              }
              case 66: {
                province_ = input.readStringRequireUtf8();
                break;
              }
              case 74: {
                address_ = input.readStringRequireUtf8();
                break;
              }
              case 82: {
                postalCode_ = input.readStringRequireUtf8();
                break;
              }
              case 90: {
                note_ = input.readStringRequireUtf8();
                break;
              }
              case 96: {
                status_ = input.readInt32();
                break;
              }
              case 106: {
                // Copy on first write: the first item swaps the immutable list for a mutable copy,
                // which is kept in items_.
                Internal.ProtobufList<Title> list = items_;
                if (!list.isModifiable()) {
                  list = GeneratedMessageLite.mutableCopy(list);
                  items_ = list;
                }
                // Parses one length-delimited Title with Title's shared parser; repeated tags
                // append in stream order.
                list.add(
                    input.readMessage(
                        Title.parser(),
                        extensionRegistry));
                break;
              }
              default: {
                // Unknown fields are skipped; false from skipField means an end-group tag and
                // stops parsing.
                if (!input.skipField(tag)) {
                  done = true;
                }
                break;
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // Parse errors escape as RuntimeException with the partly filled message attached.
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
        if (PARSER == null) {
          // Double-checked locking on the volatile PARSER, so only one parser is ever created.
          synchronized (UserInfo.class) {
            if (PARSER == null) {
              PARSER = new DefaultInstanceBasedParser<
                 UserInfo>(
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
        UserInfo, Builder> implements
      MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
  }

  /**
   * Created before the static block freezes it; each Builder starts from this instance.
   */
  private static final UserInfo DEFAULT_INSTANCE = new UserInfo();
  static {
    DEFAULT_INSTANCE.makeImmutable();
  }

  private static volatile Parser<UserInfo> PARSER;
}
