/*
 * Holds a seller's name, avatar URL, optional country and payment systems, and contact list, and
 * moves them to and from a Bundle2. SellerParser fills a SellerBuilder from the bundle, and the
 * private constructor validates the result. writeTo produces the layout the parser reads. The name
 * and avatar URL are required, so build throws FormatException without them. An empty contact list
 * only logs a warning.
 */
package app.model;

import app.util.FormatException;
import app.util.LogLevel;
import app.util.Logger;
import app.util.StringUtil;
import app.storage.bundle.Bundle2;
import app.storage.bundle.BundleUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Seller implements NodeSerializable {
    /**
     * Collects values before validation. Contacts start as an empty list and both add methods
     * append, so duplicates are kept.
     */
    public static final class SellerBuilder {
        private final Logger context;
        private final List<NameValue> contacts;
        private String name;
        private URL avatarUrl;
        private String country;
        private String paymentSystems;

        public SellerBuilder(Logger context) {
            this.context = context;
            contacts = new ArrayList<>();
        }

        public Seller build() throws FormatException {
            return new Seller(this);
        }

        public void addContact(NameValue contact) {
            contacts.add(contact);
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setAvatarUrl(URL avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public void addContacts(Collection<NameValue> contacts) {
            this.contacts.addAll(contacts);
        }

        public void setPaymentSystems(String paymentSystems) {
            this.paymentSystems = paymentSystems;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public static final class SellerParser implements NodeDeserializer {
        private final Logger context;

        public SellerParser(Logger context) {
            this.context = context;
        }

        /**
         * Logs and returns null when the avatar string is not a valid URL or the builder rejects
         * the data. Country and payment systems stay null when absent.
         */
        @Override
        public NodeSerializable readFrom(Bundle2 source) {
            try {
                Seller.SellerBuilder builder = new Seller.SellerBuilder(context);
                builder.setName(source.getString(NAME_KEY, null));

                // These key literals are repeated in writeTo and must match it for a round trip.
                final String avatarUrlKey = "avatarUrl";
                String avatarUrl = source.getString(avatarUrlKey, null);
                if (avatarUrl != null) {
                    builder.setAvatarUrl(new URL(avatarUrl));
                }

                final String countryKey = "country";
                builder.setCountry(source.getString(countryKey, null));

                final String payMeanKey = "paymentSystems";
                builder.setPaymentSystems(source.getString(payMeanKey, null));

                // Reads at most 100 contacts under the contactCount and contact_ keys.
                Collection<NameValue> contacts = BundleUtils.getObjectList(source,
                    NameValue.PARSER, CONTACT_COUNT_KEY, CONTACT_PREFIX, 100);
                builder.addContacts(contacts);

                return builder.build();
            } catch (MalformedURLException ex) {
                context.log(LogLevel.ERROR, TAG, "Wrong avatar url: ", ex);
            } catch (FormatException ex) {
                context.log(LogLevel.ERROR, TAG, "Wrong seller data: ", ex);
            }
            return null;
        }
    }

    private static final String CONTACT_COUNT_KEY = "contactCount";
    private static final String CONTACT_PREFIX = "contact_";
    private static final String NAME_KEY = "name";

    private static final String TAG = "J";

    private final URL avatarUrl;
    private final List<NameValue> contacts;
    private final String country;
    private final String paymentSystems;
    private final String name;

    private Seller(SellerBuilder builder) throws FormatException {
        // Through the else-if chain, the contact warning is reached only after name and avatar
        // both pass. Name uses StringUtil.isNullOrEmpty, while the avatar check only looks for
        // null.
        if (StringUtil.isNullOrEmpty(builder.name)) {
            throw new FormatException("No seller name specified");
        } else if (builder.avatarUrl == null) {
            throw new FormatException("No seller avatar image specified");
        } else if (builder.contacts.isEmpty()) {
            builder.context.log(LogLevel.WARNING, TAG, "No contacts found for seller: " + builder.name);
        }

        name = builder.name;
        avatarUrl = builder.avatarUrl;
        country = builder.country;
        paymentSystems = builder.paymentSystems;
        // Keeps the builder's list itself, so contacts added to the builder after build also
        // appear here.
        contacts = builder.contacts;
    }

    @Override
    public void writeTo(Bundle2 destination, Bundle2.BundleFactory factory) {
        destination.putString(NAME_KEY, name);
        // avatarUrl cannot be null here because the constructor rejects it.
        destination.putString("avatarUrl", avatarUrl.toString());

        // Optional fields are skipped when null, so the parser's null default reads them back
        // unchanged.
        if (country != null) {
            destination.putString("country", country);
        }
        if (paymentSystems != null) {
            destination.putString("paymentSystems", paymentSystems);
        }

        BundleUtils.putObjectList(destination, factory, contacts,
            CONTACT_COUNT_KEY, CONTACT_PREFIX);
    }

    public URL getAvatarUrl() {
        return avatarUrl;
    }

    public List<NameValue> getContacts() {
        return contacts;
    }

    public String getCountry() {
        return country;
    }

    public String getPaymentSystems() {
        return paymentSystems;
    }

    public String getName() {
        return name;
    }
}
