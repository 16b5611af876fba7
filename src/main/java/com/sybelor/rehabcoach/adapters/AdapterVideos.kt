/*
 * Shows each video as a button row in a RecyclerView and reports a tap on a row to a handler with
 * that video's url. A null list gives zero rows, and setData swaps the list and redraws every row.
 */
package com.sybelor.rehabcoach.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import com.sybelor.domain.entities.Video
import com.sybelor.rehabcoach.R

class AdapterVideos(private val mContext: Context,
                    private val mClickHandler: VideoClickHandler?,
                    private var mVideoList: ArrayList<Video>?
) : RecyclerView.Adapter<AdapterVideos.AdapterVideosViewHolder>() {

    class AdapterVideosViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val videoButton: Button = view.findViewById(R.id.adapter_videos_button)
    }

    interface VideoClickHandler {
        fun onVideoClicked(videoCode: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterVideosViewHolder {
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.adapter_videos_row, parent, false)
        return AdapterVideosViewHolder(view)
    }

    override fun onBindViewHolder(holderVideos: AdapterVideosViewHolder, position: Int) {
        val video: Video? = mVideoList?.get(position)
        holderVideos.videoButton.text = video?.name
        holderVideos.itemView.setOnClickListener {
            // The listener sits on the whole row view, not on the button. A missing url is passed
            // as an empty string, and nothing happens if the handler is null.
            mClickHandler?.onVideoClicked(video?.url ?: "")
        }
    }

    override fun getItemCount(): Int {
        return mVideoList?.size ?: 0
    }

    fun setData(itemList: ArrayList<Video>?) {
        mVideoList = itemList
        notifyDataSetChanged()
    }

}
