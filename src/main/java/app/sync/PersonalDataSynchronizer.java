/*
 * Specializes the organization resource synchronizer for responders. It picks identity or
 * responder fetch and update requests, depending on whether an entity is the account's own
 * identity. It then turns a downloaded responder, plus optional personal data, into content
 * provider operations. updateResource reads the current person row, collects person column values
 * through the update helpers, and reconciles phone numbers by inserting new ones, changing classes
 * and deleting unreported ones. It then adds one person update if any value was collected. All
 * operations go into the caller's collection and are not applied here.
 */
package app.sync;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import app.immutable.ImmutableMap;
import app.values.EntityDescriptor;
import app.values.PhoneNumber;

import com.belrivia.util.providers.DatabaseException;
import com.belrivia.util.providers.ProviderQueries;
import com.belrivia.web.WebException;
import com.belrivia.web.client.Response;
import com.belrivia.web.data.FetchResourceRequest;
import com.belrivia.web.data.JsonResponse;
import com.belrivia.web.data.ResourcePersonalData;
import com.belrivia.web.data.ResourceResponder;
import com.belrivia.web.data.ResponderUpdateData;
import com.belrivia.web.data.UpdatedResourceRequest;
import com.belrivia.web.data.UpdatedResponderContent;
import com.belrivia.web.data.WebResource;
import com.belrivia.web.sync.EntitySyncData;
import com.belrivia.web.sync.SynchronizerArgs;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import provider.contracts.PersonProvider;
import provider.contracts.PhoneNumberProvider;

/**
 * A synchronizer for personal data in organization resources.
 */
public final class PersonalDataSynchronizer extends OrganizationResourceSynchronizer
{
  private static final String PHONE_ID = "phone_number_id";
  private static final String NUMBER = "number";
  private static final String CLASS = "class";

  private static final String BIRTH_DATE = "birth_date";
  private static final String FIRST_NAME = "first_name";
  private static final String LAST_NAME = "last_name";
  private static final String ADDRESS = "address";
  private static final String CITY = "city";
  private static final String COUNTRY = "country";
  private static final String POSTAL_CODE = "postal_code";
  private static final String TERRITORY = "territory";

  public final EntityDescriptor localEntity;
  /**
   * The order of this array fixes the column indexes 0 to 13 that updateResource passes to the
   * update helpers; reordering it requires changing those indexes too.
   */
  public final String[] personProjection;
  public final String[] phoneProjection;

  /**
   * Creates a new instance.
   *
   * @param localEntity The local entity descriptor that is synced as the account identity.
   * @param args Arguments common to all synchronizers.
   */
  public PersonalDataSynchronizer(EntityDescriptor localEntity, SynchronizerArgs args)
  {
    super(args);

    this.localEntity = localEntity;
    // Index order id, number, class matches the getLong(0), getString(1) and getInt(2) calls in
    // updateResource.
    this.phoneProjection = new String[] { PHONE_ID, NUMBER, CLASS };
    this.personProjection = new String[] {
        BIRTH_DATE,
        "email",
        "employment_status",
        FIRST_NAME,
        LAST_NAME,
        "last_update",
        "rank",
        "source_key",
        "version",
        ADDRESS,
        CITY,
        COUNTRY,
        POSTAL_CODE,
        TERRITORY
    };
  }

  /**
   * With a null localEntity no entity counts as the identity, so every request takes the responder
   * form.
   */
  public boolean isLocalEntity(EntitySyncData entityData)
  {
    return localEntity != null && localEntity.equals(entityData.getLocalEntity());
  }

  @Override
  public Object fetchMore(EntitySyncData entityData, WebResource responderResource)
  {
    // The identity request takes no request content, while other responders are addressed by their
    // entity's request content.
    FetchResourceRequest request;
    if (isLocalEntity(entityData))
      request = FetchResourceRequest.forResourceIdentityPersonalData();
    else
      request = FetchResourceRequest.forResourcePersonalData(entityData.getRequestContent());

    Response response;
    try {
      response = send(request);
    }
    catch (WebException e) {
      logWarning(e, "Error downloading personal data for %s.", entityData.getLocalEntity());
      // A download failure is logged and yields null instead of propagating the exception.
      return null;
    }

    return getResponseContent(response);
  }

  @Override
  public Response<? extends JsonResponse<ResourceResponder>> sendFetchRequest(
      EntitySyncData entityData) throws WebException
  {
    FetchResourceRequest request;
    // Chooses the fetch request the same way fetchMore does, but for the responder itself rather
    // than its personal data.
    if (isLocalEntity(entityData))
      request = FetchResourceRequest.forResourceIdentity();
    else
      request = FetchResourceRequest.forResourceResponder(entityData.getRequestContent());

    return send(request);
  }

  @Override
  public Response<? extends JsonResponse<UpdatedResponderContent>> sendUpdateRequest(
      EntitySyncData entityData) throws WebException
  {
    UpdatedResourceRequest request;
    if (isLocalEntity(entityData))
      request = UpdatedResourceRequest.forIdentity();
    else
      request = UpdatedResourceRequest.forResponder(entityData);

    return send(request);
  }

  @Override
  public void updateResource(EntityDescriptor localResponder, WebResource responderInfo,
      long version, long fetchTime, Object updateInfo, Collection ops)
      throws RemoteException
  {
    // Assumes the resource passed in is a responder.
    ResourceResponder responderContent = (ResourceResponder)responderInfo;

    ResourcePersonalData personalData;
    // Personal data may arrive directly or wrapped in update data. Anything else, null included,
    // skips birth date, email, address and all phone handling below.
    if (updateInfo instanceof ResourcePersonalData)
      personalData = (ResourcePersonalData)updateInfo;
    else if (updateInfo instanceof ResponderUpdateData)
      personalData = ((ResponderUpdateData)updateInfo).getPersonalData();
    else
      personalData = null;

    Uri identityUri = ContentUris.withAppendedId(PersonProvider.contentUri,
        localResponder.entityId);
    final ContentValues responderValues = new ContentValues(16);

    /*
     * Get current responder values.
     */
    final Cursor cursor = ProviderQueries.queryNonNull(args.getProvider(), identityUri,
        personProjection, null, null, null);
    try {
      // The person row must already exist; a missing row throws instead of creating one.
      if (!cursor.moveToFirst())
        throw new DatabaseException(String.format("Missing entity %s.", identityUri));

      if (personalData != null) {
        // The last argument of each helper is the column's index in personProjection, for example
        // 0 for birth_date and 1 for email.
        updateDate(responderValues, BIRTH_DATE, personalData.getBirthDate(), cursor, 0);
        updateString(responderValues, "email", personalData.getEmail(), cursor, 1);
      }

      updateInt(
          responderValues,
          "employment_status",
          responderContent.getEmploymentStatus(),
          cursor,
          2);
      updateString(responderValues, FIRST_NAME, responderContent.getFirstName(), cursor, 3);
      updateString(responderValues, LAST_NAME, responderContent.getLastName(), cursor, 4);
      updateDate(responderValues, "last_update", fetchTime, cursor, 5);
      updateString(responderValues, "rank", responderContent.getRank(), cursor, 6);

      // The source key is written only while the local value is NULL, so an existing key is never
      // overwritten.
      if (cursor.isNull(7))
        responderValues.put("source_key", responderContent.getId().getAsLong());

      updateDate(responderValues, "version", version, cursor, 8);

      if (personalData != null) {
        final ResourcePersonalData.AddressData address = personalData.getAddress();

        // An invalid address nulls all five address columns at once.
        if (address.isValid()) {
          updateString(responderValues, ADDRESS, address.getAddress(), cursor, 9);
          updateString(responderValues, CITY, address.getCity(), cursor, 10);
          updateString(responderValues, COUNTRY, address.getCountryCode(), cursor, 11);
          updateString(responderValues, POSTAL_CODE, address.getPostalCode(), cursor, 12);
          updateString(responderValues, TERRITORY, address.getTerritoryCode(), cursor, 13);
        }
        else {
          responderValues.putNull(ADDRESS);
          responderValues.putNull(CITY);
          responderValues.putNull(COUNTRY);
          responderValues.putNull(POSTAL_CODE);
          responderValues.putNull(TERRITORY);
        }
      }
    }
    finally {
      cursor.close();
    }

    /*
     * Scan local phone numbers.
     */
    if (personalData != null) {
      // The server's numbers, mapped to their class values.
      final ImmutableMap<PhoneNumber, Integer> phoneNumbers =
          personalData.getPhoneNumbers().toMap();

      final Map<PhoneNumber, PhoneRecord> phoneLookup;

      Cursor phoneCursor = ProviderQueries.queryNonNull(args.getProvider(),
          PhoneNumberProvider.contentUri, this.phoneProjection, "person_id = ?", new String[] {
            Long.toString(localResponder.entityId)
          }, null);
      try {
        // With no local rows, an empty map stands in, so every reported number becomes an insert.
        if (!phoneCursor.moveToFirst())
          phoneLookup = Collections.emptyMap();
        else {
          phoneLookup = new HashMap<>(phoneCursor.getCount());

          do {
            long phoneId = phoneCursor.getLong(0);
            // Two local rows that parse to the same number keep only the later row's record in the
            // lookup.
            PhoneNumber number = PhoneNumber.parseDigits(phoneCursor.getString(1));
            int type = phoneCursor.getInt(2);

            phoneLookup.put(number, new PhoneRecord(phoneId, type));
          }
          while (phoneCursor.moveToNext());
        }
      }
      finally {
        phoneCursor.close();
      }

      /*
       * Create and update phone numbers.
       */
      for (Map.Entry<PhoneNumber, Integer> entry : phoneNumbers.entrySet()) {
        final PhoneNumber number = entry.getKey();
        // Removing each matched number leaves only the local numbers the server did not report,
        // and those are deleted afterwards. For example, local {A: 1, B: 2} and server {A: 3, C:
        // 1} give a class update for A to 3, an insert for C and a delete for B.
        PhoneRecord phoneInfo = phoneLookup.remove(number);
        if (phoneInfo == null)
          // New phone number.
          ops.add(ContentProviderOperation.newInsert(PhoneNumberProvider.contentUri)
              .withValue("person_id", localResponder.entityId)
              .withValue(NUMBER, number.number)
              .withValue(CLASS, entry.getValue())
              .build());
        else {
          final int type = entry.getValue();
          // A matched number whose class is unchanged adds no operation.
          if (phoneInfo.type != type)
            // Update type.
            ops.add(ContentProviderOperation
                .newUpdate(
                    ContentUris.withAppendedId(PhoneNumberProvider.contentUri, phoneInfo.phoneId))
                .withValue(CLASS, type)
                .build());
        }
      }

      /*
       * Delete all numbers that are not reported.
       */
      for (PhoneRecord phoneInfo : phoneLookup.values())
        ops.add(ContentProviderOperation.newDelete(
            ContentUris.withAppendedId(PhoneNumberProvider.contentUri, phoneInfo.phoneId))
            .build());
    }

    /*
     * Update responder values.
     */
    if (responderValues.size() > 0)
      ops.add(ContentProviderOperation.newUpdate(identityUri)
          .withValues(responderValues)
          .build());
  }

  /**
   * A phone number value for syncing.
   */
  public static final class PhoneRecord
  {
    /**
     * Row ID in the phone number table, used to address updates and deletes.
     */
    public final long phoneId;

    /**
     * The stored class value, compared with the server's value to decide whether an update is
     * needed.
     */
    public final int type;

    public PhoneRecord(long phoneId, int type)
    {
      this.phoneId = phoneId;
      this.type = type;
    }
  }
}
