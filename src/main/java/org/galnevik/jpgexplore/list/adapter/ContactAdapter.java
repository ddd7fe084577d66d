/*
 * Shows name and value contact pairs in a RecyclerView and passes each tap on as the tapped
 * contact. ContactHolder turns a tap on its row, name or value text into a position callback on
 * the adapter. The adapter looks up that NameValue and passes it to ContactClickListener. setItems
 * replaces the whole list.
 */
package org.galnevik.jpgexplore.list.adapter;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.NameValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.galnevik.jpgexplore.R;

public final class ContactAdapter extends RecyclerView.Adapter implements org.galnevik.jpgexplore.adapter.ItemClickListener {

    /**
     * Final list, cleared and refilled in place by setItems.
     */
    private final List<NameValue> contacts = new ArrayList<>();

    private ContactClickListener contactClickListener;

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public void onItemClick(View view, int position, boolean longClick) {
        if (contactClickListener != null) {
            // The position indexes the list directly; ContactHolder holds back NO_POSITION before
            // calling.
            contactClickListener.onContactClick(view, contacts.get(position), longClick);
        }
    }

    public void setItems(Collection<NameValue> items) {
        contacts.clear();
        contacts.addAll(items);
        // A full refresh, since the whole list was replaced.
        this.notifyDataSetChanged();
    }

    public void setContactClickListener(ContactClickListener contactClickListener) {
        this.contactClickListener = contactClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.seller_contact_info, parent, false);
        return new ContactHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 int position) {
        ContactHolder ch = (ContactHolder) holder;
        ch.bind(contacts.get(position));
        // Holders are recycled, so the listener is set again on each bind.
        ch.setClickListener(this);
    }

    public interface ContactClickListener {
        void onContactClick(View view, NameValue contact, boolean longClick);
    }

    static final class ContactHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private final TextView nameView;

        private final TextView urlView;

        private org.galnevik.jpgexplore.adapter.ItemClickListener clickListener;

        ContactHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            // The row and both text views share this click handler, so a tap anywhere on the row
            // reports the same position.
            nameView = itemView.findViewById(R.id.contact_name);
            nameView.setOnClickListener(this);
            urlView = itemView.findViewById(R.id.contact_url);
            urlView.setOnClickListener(this);
            // LinkMovementMethod lets link spans in the value text respond to taps.
            urlView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        void bind(NameValue contact) {
            nameView.setText(contact.name);
            // The value goes through toString, so its text form is shown.
            urlView.setText(contact.value.toString());
        }

        void setClickListener(org.galnevik.jpgexplore.adapter.ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                // Always reports a short click; no long-click listener is registered here.
                clickListener.onItemClick(v, getAdapterPosition(), false);
            }
        }
    }
}
